package com.norbedor.android.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.norbedor.androiddesignsystem.PaystackTheme
import com.norbedor.androiddesignsystem.dimensions.PaystackDimensions

/**
 * The sheet's shapes, built from the theme's border radii.
 */
class PaystackShapes(val large: Shape, val textField: Shape, val modal: Shape)

val PaystackTheme.shapes: PaystackShapes
    @Composable
    @ReadOnlyComposable
    get() = with(dimensions.borderRadius) {
        PaystackShapes(
            large = RoundedCornerShape(large),
            textField = RoundedCornerShape(medium),
            modal = RoundedCornerShape(large)
        )
    }

// Wide enough for an icon and a short channel name, so a phone fits two per row.
val PaystackDimensions.paymentChannelMenuItemWidth: Dp
    get() = 120.dp

val PaystackDimensions.paymentChannelItemSpacing: Dp
    get() = spacing.double

/**
 * Share of the screen height the sheet takes, leaving a strip of the app visible above it.
 */
fun getBottomSheetHeight(dimensions: PaystackDimensions): Float = 0.9f

