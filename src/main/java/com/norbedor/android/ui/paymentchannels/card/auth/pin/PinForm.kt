/*
 * Renders the card PIN step, made up of a masked four-digit field, an authorize button and a
 * cancel action. Input flows through PinFormViewModel.setPin, which keeps only digits up to
 * PIN_LENGTH. The button calls submit, and the view model's result is passed to onChargeResult as
 * soon as it becomes non-null.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.pin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.StackTextButton
import com.norbedor.android.ui.components.views.inputs.textfield.StackTextField
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.android.ui.paymentchannels.card.CardViewModelsProviderFactory
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * PIN step of card authentication; cancelling starts the card payment again.
 */
@Composable
fun PinForm(
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    modifier: Modifier = Modifier,
    onChargeResult: (Result<CardChargeResponse>) -> Unit,
    onRestartPayment: () -> Unit,
    viewModel: PinFormViewModel = viewModel(factory = viewModelsProviderFactory),
) {
    val state by viewModel.state.collectAsState()
    val result by viewModel.result.collectAsState()

    // Runs only when result changes, so each new outcome reaches onChargeResult once; the starting
    // null is ignored.
    LaunchedEffect(result) { result?.let(onChargeResult) }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        PaymentTitleText(text = stringResource(R.string.pstk_card_payment_pin_instruction))
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // PasswordVisualTransformation masks each digit on screen, while state.pin keeps the real
        // digits that submit sends.
        StackTextField(
            value = state.pin,
            onValueChange = viewModel::setPin,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            visualTransformation = PasswordVisualTransformation(),
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // isPinComplete needs exactly PIN_LENGTH digits, so "123" leaves the button off and "1234"
        // turns it on. More digits cannot be entered, because setPin cuts them off.
        PrimaryButton(
            text = stringResource(R.string.pstk_card_payment_authorize_payment),
            onClick = viewModel::submit,
            enabled = state.isPinComplete,
            isLoading = state.isSubmitting,
        )
        // Does not touch the view model; cancelling is left entirely to onRestartPayment.
        StackTextButton(
            text = stringResource(R.string.pstk_card_payment_cancel_transaction),
            onClick = onRestartPayment,
        )
    }
}
