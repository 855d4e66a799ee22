/*
 * Defines the heading and subtitle text styles. The five main styles use the boing family,
 * stepping from 34 down to 16 sp; the two secondary subtitles use the graphik family at 12/18 sp.
 * Line height is 1.5 times the size for every style except heading1, where 34 sp gets 48 sp rather
 * than 51.
 */
package com.norbedor.androiddesignsystem.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.norbedor.androiddesignsystem.R

/**
 * Holds the regular and semibold files and is used only by the two secondary subtitle styles.
 */
private val graphikFontFamily = FontFamily(
    Font(R.font.graphik_regular, FontWeight.Normal),
    Font(R.font.graphik_semibold, FontWeight.SemiBold)
)

/**
 * Single-file family used by heading1 to heading3 and both numbered subtitles.
 */
private val boingFontFamily = FontFamily(Font(R.font.boing_semi_bold, FontWeight.SemiBold))

/**
 * Defaults can be overridden one at a time through the constructor or copy().
 */
data class HeadingTypography(
    val heading1: TextStyle = TextStyle(
        fontFamily = boingFontFamily,
        fontSize = 34.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 48.sp
    ),
    val heading2: TextStyle = TextStyle(
        fontFamily = boingFontFamily,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 36.sp
    ),
    val heading3: TextStyle = TextStyle(
        fontFamily = boingFontFamily,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 30.sp
    ),
    val subtitle1: TextStyle = TextStyle(
        fontFamily = boingFontFamily,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 27.sp
    ),
    val subtitle2: TextStyle = TextStyle(
        fontFamily = boingFontFamily,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 24.sp
    ),
    val secondarySubtitleRegular: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 18.sp
    ),
    val secondarySubtitleMedium: TextStyle = TextStyle(
        fontFamily = graphikFontFamily,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 18.sp
    )
)
