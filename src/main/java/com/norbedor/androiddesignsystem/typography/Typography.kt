/*
 * Gives composables the default style set when nothing is provided.
 */
package com.norbedor.androiddesignsystem.typography

import androidx.compose.runtime.staticCompositionLocalOf

val LocalTypography = staticCompositionLocalOf { PaystackTypography() }
