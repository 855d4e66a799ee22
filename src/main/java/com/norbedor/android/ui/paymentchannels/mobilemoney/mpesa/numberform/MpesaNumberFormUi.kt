/*
 * Shows an M-Pesa phone-number entry form: an instruction line, a phone field, a pay button and a
 * button to switch to pay-bill. All data comes in through MpesaNumberFormState, and every user
 * action leaves through a callback. The form keeps no state of its own beyond focus handling, so
 * the caller must feed changes back into the state for the field and buttons to update.
 * MpesaNumberFormUi forwards its arguments unchanged to MpesaNumberForm, and the preview renders
 * the form with fixed sample values.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.numberform

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import com.norbedor.android.core.api.models.MobileMoneyChannelOption
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.SecondaryButton
import com.norbedor.android.ui.components.views.inputs.textfield.StackTextField
import com.norbedor.android.ui.components.views.inputs.textfield.StackTextFieldTrailingCrossIcon
import com.norbedor.androiddesignsystem.PaystackTheme

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun MpesaNumberForm(
    state: MpesaNumberFormState,
    onPhoneNumberChanged: (String) -> Unit,
    onPayOnline: () -> Unit,
    onSwitchToOffline: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember keeps one FocusRequester across recompositions. A new instance on each pass would
    // no longer match the one attached to the field's modifier.
    val focusRequester = remember { FocusRequester() }
    // The controller can be null, so the pay click uses a safe call and skips hiding the keyboard
    // when no controller is present.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on Unit, this effect runs once when the form enters composition, so focus is requested
    // on first display only and not on every recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val mpesaInstruction = stringResource(R.string.pstk_mpesa_phone_number_instruction)

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PaystackTheme.dimensions.spacing.triple),
            text = mpesaInstruction,
            textAlign = TextAlign.Center,
            style = PaystackTheme.typography.body.body16M,
        )

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

        // The field is controlled: it shows state.phoneNumber and only changes once the caller
        // updates the state from onPhoneNumberChanged. If the caller ignores the callback, typing
        // has no visible effect.
        StackTextField(
            value = state.phoneNumber,
            onValueChange = onPhoneNumberChanged,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            placeholder = phoneNumberPlaceholder,
            leadingIcon = kenyanFlagLeadingIcon,
            trailingIcon = { StackTextFieldTrailingCrossIcon() },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

        // The label inserts state.amountText into the pay-amount string. The button is enabled
        // only while state.isPhoneNumberValid() returns true, and it shows loading while
        // state.isProcessing is set.
        PrimaryButton(
            text = stringResource(
                R.string.pstk_component_pay_button_pay_amount,
                state.amountText
            ),
            onClick = {
                keyboardController?.hide()
                onPayOnline()
            },
            enabled = state.isPhoneNumberValid(),
            isLoading = state.isProcessing,
        )

        // This button never shows a loading state, and it calls onSwitchToOffline directly without
        // hiding the keyboard.
        SecondaryButton(
            text = stringResource(R.string.pstk_switch_to_mpesa_pay_bill),
            onClick = onSwitchToOffline,
            modifier = Modifier.fillMaxWidth(),
            isLoading = false,
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
    }
}

/**
 * Renders the form inside the theme on a white surface with fixed sample state and no-op
 * callbacks, so typing and clicks change nothing in the preview.
 */
@Composable
private fun MpesaNumberFormPreview() {
    val mobileMoneyProviders = listOf(MobileMoneyChannelOption("mpesa", "M-Pesa", false, ""))
    PaystackTheme {
        Surface(color = Color.White) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PaystackTheme.dimensions.spacing.double)
            ) {
                MpesaNumberForm(
                    state = MpesaNumberFormState(
                        90000L,
                        "KES",
                        mobileMoneyProviders,
                        "mpesa",
                        "0712345678"
                    ),
                    onPhoneNumberChanged = {},
                    onPayOnline = {},
                    onSwitchToOffline = {}
                )
            }
        }
    }
}

/**
 * Passes every argument straight through to MpesaNumberForm, including the caller's modifier.
 */
@Composable
internal fun MpesaNumberFormUi(
    state: MpesaNumberFormState,
    onPhoneNumberChanged: (String) -> Unit,
    onPayOnline: () -> Unit,
    onSwitchToOffline: () -> Unit,
    modifier: Modifier = Modifier
) {
    MpesaNumberForm(
        state = state,
        onPhoneNumberChanged = onPhoneNumberChanged,
        onPayOnline = onPayOnline,
        onSwitchToOffline = onSwitchToOffline,
        modifier = modifier
    )
}
