/*
 * Declares the colors composition local and the factory for its light palette.
 */
package com.norbedor.androiddesignsystem.colors

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * This is a static local, so with no provider above, readers get lightColors(). Providing a
 * different value recomposes the whole subtree.
 */
val LocalColors: ProvidableCompositionLocal<PaystackColors> = staticCompositionLocalOf { lightColors() }

fun lightColors(
    primaryColors: PrimaryColors = lightPrimaryColors(),
    secondaryColors: SecondaryColors = lightSecondaryColors(),
    neutralColors: NeutralColors = lightNeutralColors(),
    feedbackColors: FeedbackColors = lightFeedbackColors(),
) = PaystackColors(
    primaryColors = primaryColors,
    secondaryColors = secondaryColors,
    neutralColors = neutralColors,
    feedbackColors = feedbackColors,
)
