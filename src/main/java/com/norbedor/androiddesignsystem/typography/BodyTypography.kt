/*
 * Defines the default body text styles, all drawn from one font family that holds a regular and a
 * medium file. Each size comes as a pair, R using Normal weight and M using Medium weight, and
 * every line height is 1.5 times the font size: 16→24, 14→21, 12→18 and 10→15 sp.
 */
package com.norbedor.androiddesignsystem.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbedor.androiddesignsystem.R

/**
 * Private at file level, so the same-named families in the other typography files do not clash;
 * Normal maps to the regular file and Medium to the medium file.
 */
private val graphikFontFamily = FontFamily(
    Font(R.font.graphik_regular, FontWeight.Normal),
    Font(R.font.graphik_medium, FontWeight.Medium)
)

/**
 * Each property has a fixed default, so callers can replace one style through the constructor or
 * copy() and keep the rest.
 */
data class BodyTypography(
    val body16R: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 24.sp
    ),
    val body16M: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 24.sp
    ),
    val body14R: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 21.sp
    ),
    val body14M: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 21.sp
    ),
    val body12R: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 18.sp
    ),
    val body12M: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 18.sp
    ),
    val smallTextR: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 10.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 15.sp
    ),
    val smallTextM: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 15.sp
    )
)
