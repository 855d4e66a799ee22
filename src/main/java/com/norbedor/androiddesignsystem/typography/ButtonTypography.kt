/*
 * Defines the single button text style, backed by a family that holds only the medium font file.
 */
package com.norbedor.androiddesignsystem.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbedor.androiddesignsystem.R

private val graphikFontFamily = FontFamily(Font(R.font.graphik_medium, FontWeight.Medium))

/**
 * Same size, weight and line height as body14M, 14/21 sp Medium.
 */
data class ButtonTypography(
    val buttonPrimary: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 21.sp
    )
)
