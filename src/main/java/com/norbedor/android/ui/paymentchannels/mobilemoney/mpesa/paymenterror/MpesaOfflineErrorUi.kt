/*
 * Shows the error screen for offline M-Pesa payments. The shared PaymentErrorUi message comes
 * first, then a column of full-width buttons with a double-spacing gap between items. The
 * composable holds no state: each button just invokes one of the callbacks passed in, so the
 * caller decides what happens next. Spacing and colors are read from PaystackTheme, so the screen
 * has to be composed inside that theme, as the preview does.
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

/**
 * Callers supply the message and three callbacks. When isStatusRequery is false, only the two
 * secondary buttons appear.
 */
@Composable
fun MpesaOfflineErrorUi(
    message: String,
    isStatusRequery: Boolean,
    onPaymentCompleted: () -> Unit,
    onSwitchToOnline: () -> Unit,
    onRetryOffline: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(PaystackTheme.dimensions.spacing.double),
    ) {
        PaymentErrorUi(message = message)
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        // The "payment completed" action is only offered while re-querying the payment status
        if (isStatusRequery) {
            PrimaryButton(
                text = stringResource(id = R.string.pstk_mpesa_offline_completed_payment_button_text),
                onClick = onPaymentCompleted,
                shouldFillMaxWidth = true,
            )
            // This spacer sits inside the if, so it goes away with the primary button. That keeps
            // exactly one double gap between each pair of stacked items.
            Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        }

        // The retry button gets a silver container, while the switch button below keeps the
        // default container. Both use navy text, so the two secondary actions differ only in fill.
        SecondaryButton(
            text = stringResource(id = R.string.pstk_mpesa_retry_offline),
            onClick = onRetryOffline,
            modifier = Modifier.fillMaxWidth(),
            containerColor = PaystackTheme.colors.neutralColors.silver,
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        SecondaryButton(
            text = stringResource(id = R.string.pstk_switch_to_mpesa_express),
            onClick = onSwitchToOnline,
            modifier = Modifier.fillMaxWidth(),
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
    }
}

/**
 * The preview sets isStatusRequery to true, so all three buttons render.
 */
@Composable
private fun MpesaOfflineErrorUiPreview() {
    PaystackTheme {
        MpesaOfflineErrorUi(
            message = "A check your transactions error message",
            isStatusRequery = true,
            onPaymentCompleted = {},
            onSwitchToOnline = {},
            onRetryOffline = {},
        )
    }
}
