/*
 * Renders the OTP entry step of a card payment and passes its outcome up to the caller. The
 * composable reads two flows from OtpFormViewModel. The state flow drives the input, the authorize
 * button and the resend area, and the result flow carries the server's answer to a submitted OTP.
 * Typing goes through setOtp, the button calls submit, and once result turns non-null it is handed
 * to onChargeResult. The view model does not resend; the resend button appears only after the
 * countdown in state reaches zero, and it calls onRestartPayment.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.otp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.StackTextButton
import com.norbedor.android.ui.components.views.inputs.PrimaryTextInputField
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.android.ui.paymentchannels.card.CardViewModelsProviderFactory
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * OTP step of card authentication. A new OTP comes only with a new charge, so once the countdown
 * ends, resending starts the card payment again.
 */
@Composable
fun OtpAuthForm(
    instructions: String,
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    onRestartPayment: () -> Unit,
    onChargeResult: (Result<CardChargeResponse>) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: OtpFormViewModel = viewModel(factory = viewModelsProviderFactory),
) {
    // Collected as Compose state, so every update from the view model, each countdown tick
    // included, recomposes this form.
    val state by viewModel.state.collectAsState()
    val result by viewModel.result.collectAsState()

    // Keyed on result, so the callback runs once for each new non-null result rather than on every
    // recomposition; the initial null is skipped by let.
    LaunchedEffect(result) { result?.let(onChargeResult) }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(R.drawable.pstk_ic_otp), contentDescription = null)
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        PaymentTitleText(text = instructions)
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // The field shows state.otp, which setOtp has already cut down to digits, so a pasted
        // "12-34" appears as "1234".
        PrimaryTextInputField(
            value = state.otp,
            onValueChange = viewModel::setOtp,
            label = stringResource(R.string.pstk_otp),
            placeholder = stringResource(R.string.pstk_otp_input_placeholder),
            modifier = Modifier.fillMaxWidth(),
            keyboardType = KeyboardType.NumberPassword,
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // Enabled as soon as one digit is present, with no length required, while isSubmitting
        // switches the button to its loading look during the request.
        PrimaryButton(
            text = stringResource(R.string.pstk_card_payment_authorize_payment),
            onClick = viewModel::submit,
            enabled = state.otp.isNotEmpty(),
            isLoading = state.isSubmitting,
        )
        // canResendOtp is true only when resendCountdown is exactly 0, so the seconds left are
        // shown until the timer's last tick.
        if (state.canResendOtp) {
            StackTextButton(text = stringResource(R.string.pstk_resend_otp), onClick = onRestartPayment)
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.single),
            ) {
                Text(
                    text = stringResource(R.string.pstk_otp_resend_countdown_prefix),
                    color = PaystackTheme.colors.primaryColors.navy02,
                    style = PaystackTheme.typography.body.body14R,
                )
                Box(contentAlignment = Alignment.Center) {
                    Image(painter = painterResource(R.drawable.pstk_countdown_otp_bubble_34dp), contentDescription = null)
                    // Shows the current tick, from "30" down to "1"; at 0 the resend button
                    // replaces this row.
                    Text(text = state.resendCountdown.toString(), style = PaystackTheme.typography.body.body12M)
                }
            }
        }
    }
}
