/*
 * Groups the primary, secondary, neutral and feedback palettes into one object and holds each
 * group reference as snapshot state. By default, copy duplicates each group through that group's
 * own copy. updateColorsFrom instead pushes new values into the groups already held, so
 * composables that captured a group keep seeing the updates.
 */
package com.norbedor.androiddesignsystem.colors

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A wrapper type maintaining the state of Paystack design tokens.
 */
@Stable
class PaystackColors(
    primaryColors: PrimaryColors,
    secondaryColors: SecondaryColors,
    neutralColors: NeutralColors,
    feedbackColors: FeedbackColors,
) {
    var primaryColors by mutableStateOf(primaryColors)
        private set

    var secondaryColors by mutableStateOf(secondaryColors)
        private set

    var neutralColors by mutableStateOf(neutralColors)
        private set

    var feedbackColors by mutableStateOf(feedbackColors)
        private set

    fun copy(
        primaryColors: PrimaryColors = this.primaryColors.copy(),
        secondaryColors: SecondaryColors = this.secondaryColors.copy(),
        neutralColors: NeutralColors = this.neutralColors.copy(),
        feedbackColors: FeedbackColors = this.feedbackColors.copy(),
    ): PaystackColors = PaystackColors(
        primaryColors = primaryColors,
        secondaryColors = secondaryColors,
        neutralColors = neutralColors,
        feedbackColors = feedbackColors,
    )

    /**
     * Updates run group by group into the existing objects. No code in this class reassigns the
     * group references set at construction.
     */
    fun updateColorsFrom(other: PaystackColors) {
        primaryColors.updateColorsFrom(other.primaryColors)
        secondaryColors.updateColorsFrom(other.secondaryColors)
        neutralColors.updateColorsFrom(other.neutralColors)
        feedbackColors.updateColorsFrom(other.feedbackColors)
    }
}
