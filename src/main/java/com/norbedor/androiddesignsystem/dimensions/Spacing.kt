/*
 * Each step is a multiple of single (8.dp): quarter is 8 / 4 = 2.dp, and triple is 8 × 3 = 24.dp.
 */
package com.norbedor.androiddesignsystem.dimensions

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class Spacing(
    val quarter: Dp = 2.dp,
    val half: Dp = 4.dp,
    val single: Dp = 8.dp,
    val double: Dp = 16.dp,
    val triple: Dp = 24.dp,
    val quad: Dp = 32.dp
)
