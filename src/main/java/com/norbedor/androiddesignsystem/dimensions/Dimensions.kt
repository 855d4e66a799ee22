/*
 * A static composition local; when no provider is above the reader, it falls back to a new default
 * dimensions object.
 */
package com.norbedor.androiddesignsystem.dimensions

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalDimensions: ProvidableCompositionLocal<PaystackDimensions> = staticCompositionLocalOf {
    PaystackDimensions()
}
