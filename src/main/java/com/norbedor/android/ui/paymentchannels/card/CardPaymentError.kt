/*
 * Shows a card payment failure: the message with its warning icon, then a primary button that
 * restarts the card flow. For test transactions the button offers a retry with test details;
 * otherwise it suggests another card. Both labels call the same onRestartCardPayment.
 */
package com.norbedor.android.ui.paymentchannels.card

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.PaymentErrorUi
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.androiddesignsystem.PaystackTheme

@Composable
internal fun CardPaymentError(
    errorMessage: String,
    isTestTransaction: Boolean,
    onRestartCardPayment: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        PaymentErrorUi(message = errorMessage)
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        PrimaryButton(
            text = stringResource(
                if (isTestTransaction) R.string.pstk_retry_with_test_details
                else R.string.pstk_card_payment_error_btn_try_another_card
            ),
            onClick = onRestartCardPayment,
        )
    }
}
