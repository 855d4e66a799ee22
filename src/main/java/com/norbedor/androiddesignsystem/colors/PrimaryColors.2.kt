package com.norbedor.androiddesignsystem.colors

import androidx.compose.ui.graphics.Color

/**
 * Values are ARGB hex with an alpha byte of FF, so every palette entry is fully opaque.
 */
private val stackBlueDefault = Color(0xFF011B33)
private val Navy01 = Color(0xFF394956)
private val Navy02 = Color(0xFF596A7A)
private val Navy03 = Color(0xFF98A6AD)
private val Navy04 = Color(0xFFCCD1D6)
private val Navy05 = Color(0xFFE6E8EB)
private val Navy06 = Color(0xFFF5F6F7)
private val CeruleanBlue = Color(0xFF09A5DB)
private val Blue01 = Color(0xFF096A8B)
private val Blue02 = Color(0xFF61C5E8)
private val Blue03 = Color(0xFF9DDBF1)
private val Blue04 = Color(0xFFC6E8F7)
private val Blue05 = Color(0xFFEAF6FC)
private val Blue06 = Color(0xFFF5FBFE)

/**
 * Every parameter defaults to the private palette above, so callers pass only the shades they want
 * to override.
 */
fun lightPrimaryColors(
    stackBlue: Color = stackBlueDefault,
    navy01: Color = Navy01,
    navy02: Color = Navy02,
    navy03: Color = Navy03,
    navy04: Color = Navy04,
    navy05: Color = Navy05,
    navy06: Color = Navy06,
    ceruleanBlue: Color = CeruleanBlue,
    blue01: Color = Blue01,
    blue02: Color = Blue02,
    blue03: Color = Blue03,
    blue04: Color = Blue04,
    blue05: Color = Blue05,
    blue06: Color = Blue06
): PrimaryColors = PrimaryColors(
    stackBlue = stackBlue,
    navy01 = navy01,
    navy02 = navy02,
    navy03 = navy03,
    navy04 = navy04,
    navy05 = navy05,
    navy06 = navy06,
    ceruleanBlue = ceruleanBlue,
    blue01 = blue01,
    blue02 = blue02,
    blue03 = blue03,
    blue04 = blue04,
    blue05 = blue05,
    blue06 = blue06
)
