/*
 * Renders the phone-number step of card authentication and forwards the outcome to the caller. The
 * form reads state and result from PhoneNumberAuthViewModel. Edits go to setPhoneNumber, the
 * button calls submit, and a non-null result is handed to onChargeResult.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.phone

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.norbedor.android.ui.components.views.inputs.PrimaryTextInputField
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.android.ui.paymentchannels.card.CardViewModelsProviderFactory
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * The instruction text comes from a fixed string resource, whereas the OTP step takes its
 * instructions from the caller.
 */
@Composable
fun PhoneNumberAuthForm(
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    onChargeResult: (Result<CardChargeResponse>) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PhoneNumberAuthViewModel = viewModel(factory = viewModelsProviderFactory),
) {
    val state by viewModel.state.collectAsState()
    val result by viewModel.result.collectAsState()

    // Runs once per new non-null result, since the effect restarts only when result changes.
    LaunchedEffect(result) { result?.let(onChargeResult) }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(R.drawable.pstk_ic_phone_number), contentDescription = null)
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        PaymentTitleText(text = stringResource(R.string.pstk_phone_number_auth_form_instruction))
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // The number is shown exactly as typed; nothing filters it, and only the Phone keyboard
        // type guides what is entered.
        PrimaryTextInputField(
            value = state.phoneNumber,
            onValueChange = viewModel::setPhoneNumber,
            label = stringResource(R.string.pstk_phone_number_label),
            placeholder = stringResource(R.string.pstk_phone_number_input_placeholder),
            modifier = Modifier.fillMaxWidth(),
            keyboardType = KeyboardType.Phone,
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // isNotBlank keeps the button off for empty or whitespace-only text such as "   ". No
        // format or length check is made before submit.
        PrimaryButton(
            text = stringResource(R.string.pstk_card_payment_authorize_payment),
            onClick = viewModel::submit,
            enabled = state.phoneNumber.isNotBlank(),
            isLoading = state.isSubmitting,
        )
    }
}
