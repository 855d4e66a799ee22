/*
 * Holds four corner radius sizes as an immutable value, defaulting from 1.dp up to 8.dp.
 */
package com.norbedor.androiddesignsystem.dimensions

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class BorderRadius(
    val xSmall: Dp = 1.dp,
    val small: Dp = 4.dp,
    val medium: Dp = 6.dp,
    val large: Dp = 8.dp
)
