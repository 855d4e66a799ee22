/*
 * Shows an M-Pesa payment error with a recovery choice under the message. One primary button leads
 * to onSwitchToOffline, and two secondary buttons retry with the same number or another one. Like
 * its offline counterpart, it keeps no state and only forwards clicks to the caller's callbacks.
 * The gaps come from theme spacing, so it has to be composed inside PaystackTheme.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.paymenterror

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.PaymentErrorUi
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.SecondaryButton
import com.norbedor.androiddesignsystem.PaystackTheme

@Composable
fun MpesaPaymentErrorUi(
    message: String,
    onSwitchToOffline: () -> Unit,
    onRetrySameNumber: () -> Unit,
    onTryAnotherNumber: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(PaystackTheme.dimensions.spacing.double),
    ) {
        PaymentErrorUi(message = message)
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))

        // The click handler wraps onSwitchToOffline in a lambda instead of passing the reference
        // as the other buttons do. Either way, the callback runs once per click.
        PrimaryButton(
            text = stringResource(id = R.string.pstk_switch_to_mpesa_pay_bill),
            onClick = { onSwitchToOffline() },
            shouldFillMaxWidth = true,
        )

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))

        // The silver container sets this retry apart from the default-styled button below, and
        // both keep navy text.
        SecondaryButton(
            text = stringResource(id = R.string.pstk_retry_mpesa_payment_with_same_number),
            onClick = onRetrySameNumber,
            modifier = Modifier.fillMaxWidth(),
            containerColor = PaystackTheme.colors.neutralColors.silver,
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        SecondaryButton(
            text = stringResource(id = R.string.pstk_try_mpesa_payment_with_another_number),
            onClick = onTryAnotherNumber,
            modifier = Modifier.fillMaxWidth(),
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
    }
}

/**
 * The preview uses no-op callbacks and sample text, so clicking the buttons does nothing.
 */
@Composable
private fun MpesaPaymentErrorUiPreview() {
    PaystackTheme {
        MpesaPaymentErrorUi(
            message = "A check your transactions error message",
            onSwitchToOffline = {},
            onRetrySameNumber = {},
            onTryAnotherNumber = {},
        )
    }
}
