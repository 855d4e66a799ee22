/*
 * Builds the card form's title as a composable lambda that runs inside an AnimatedContentScope. It
 * picks one of two string resources from its Boolean argument and draws the text with
 * PaymentTitleText, padded horizontally by the theme's double spacing.
 */
package com.norbedor.android.ui.paymentchannels.card.cardform.views

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * The title is stored as a lambda value with an AnimatedContentScope receiver, so it can only be
 * called within such a scope.
 */
internal object CardDetailsComposables {
    // Card form title; shows the test card instructions when showTestCards is set
    internal val instruction: @Composable AnimatedContentScope.(Boolean) -> Unit = { showTestCards ->
        val title = stringResource(
            if (showTestCards) {
                R.string.pstk_card_payment_test_card_instruction
            } else {
                // This title is used whenever test cards are hidden; stringResource resolves it
                // during composition, so it follows the current configuration.
                R.string.pstk_card_payment_enter_details_title
            }
        )

        PaymentTitleText(
            modifier = Modifier.padding(
                horizontal = PaystackTheme.dimensions.spacing.double
            ),
            text = title
        )
    }
}
