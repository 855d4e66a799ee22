/*
 * Exposes theme colors, typography and dimensions through composition locals. The PaystackTheme
 * function tints the system bars, then gives its content a remembered colors instance that is
 * refreshed from its colors argument on every recomposition.
 */
package com.norbedor.androiddesignsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.luminance

import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.norbedor.androiddesignsystem.colors.LocalColors
import com.norbedor.androiddesignsystem.colors.PaystackColors
import com.norbedor.androiddesignsystem.dimensions.LocalDimensions
import com.norbedor.androiddesignsystem.dimensions.PaystackDimensions
import com.norbedor.androiddesignsystem.typography.LocalTypography
import com.norbedor.androiddesignsystem.typography.PaystackTypography

object PaystackTheme {
    val colors: PaystackColors
        @Composable
        @ReadOnlyComposable
        get() = LocalColors.current

    val typography: PaystackTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalTypography.current

    val dimensions: PaystackDimensions
        @Composable
        @ReadOnlyComposable
        get() = LocalDimensions.current
}

@Composable
fun PaystackTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    colors: PaystackColors = PaystackTheme.colors,
    content: @Composable () -> Unit
) {
    val systemUiController = rememberSystemUiController()
    // Both themes use the same system bar color
    val statusBarColor = if (darkTheme) {
        LocalColors.current.primaryColors.stackBlue
    } else {
        LocalColors.current.primaryColors.stackBlue
    }
    SideEffect {
        // darkIcons is true only for a light bar: a color with luminance 0.8 gets dark icons, and
        // one with 0.3 gets light icons. SideEffect applies this after each successful
        // composition.
        systemUiController.setSystemBarsColor(
            color = statusBarColor,
            darkIcons = statusBarColor.luminance() > 0.5f
        )
    }

    // remember keeps one instance across recompositions, so the provided value keeps its identity,
    // and later changes reach it through updateColorsFrom.
    val tempColors: PaystackColors = remember { colors.copy() }
    tempColors.updateColorsFrom(colors)
    // Only colors are provided here, so typography and dimensions keep whatever the enclosing
    // locals hold.
    CompositionLocalProvider(LocalColors provides tempColors) {
        content()
    }
}
