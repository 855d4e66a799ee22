package com.norbedor.androiddesignsystem.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * buttonPrimary has the same values as body14M: 14sp, Medium, 21sp line height.
 */
data class ButtonTypography(
    val buttonPrimary: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 21.sp
    )
)
