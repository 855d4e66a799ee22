/*
 * Builds the card form's number, expiry and CVV fields on PrimaryTextInputField. The number and
 * expiry fields each compute their error condition twice. One use shows a message line beneath the
 * field through InputWithError. The other colours the field's border through isError, so the two
 * always agree. The CVV field takes no validity input and never shows an error. It asks for the
 * NumberPassword keyboard type, and its length limit comes from the caller.
 */
package com.norbedor.android.ui.components.views.inputs

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.norbedor.android.ui.R
import com.norbedor.androiddesignsystem.PaystackTheme

// Fields complain only once they are full, not while the customer is still typing.

@Composable
fun CardNumberInputField(
    cardNumber: String,
    maxCharacters: Int,
    onCardNumberChanged: (String) -> Unit,
    isCardNumberValid: Boolean,
    modifier: Modifier = Modifier,
) {
    // Worked example: with maxCharacters 16, a 15-digit number shows no error whatever
    // isCardNumberValid says. At 16 digits an invalid number shows the message.
    // PrimaryTextInputField drops edits longer than maxCharacters, so the length never goes past
    // it.
    InputWithError(
        showError = cardNumber.length >= maxCharacters && !isCardNumberValid,
        error = stringResource(R.string.pstk_card_payment_card_number_error),
        modifier = modifier,
    ) {
        PrimaryTextInputField(
            value = cardNumber,
            onValueChange = onCardNumberChanged,
            label = stringResource(R.string.pstk_card_payment_card_number_label),
            placeholder = stringResource(R.string.pstk_card_payment_card_number_placeholder),
            maxLength = maxCharacters,
            keyboardType = KeyboardType.Number,
            isError = cardNumber.length >= maxCharacters && !isCardNumberValid,
        )
    }
}

/**
 * The value is passed through unchanged. This field does not insert the slash, so the caller's
 * onCardExpiryChanged decides how the text is formatted.
 */
@Composable
fun CardExpiryInputField(
    modifier: Modifier = Modifier,
    cardExpiry: String,
    isExpiryDateValid: Boolean,
    onCardExpiryChanged: (String) -> Unit,
) {
    // MM/YY
    val isComplete = cardExpiry.length == 5
    // Worked example: "08/2" has length 4, so no error shows yet. "08/27" counts as complete, and
    // the error shows if isExpiryDateValid is false. Only the length is checked, so any five
    // characters count as complete.
    InputWithError(
        showError = isComplete && !isExpiryDateValid,
        error = stringResource(R.string.pstk_card_payment_card_expiry_error),
        modifier = modifier,
    ) {
        // The limit equals the completion length, so a full entry is exactly the state that gets
        // validated.
        PrimaryTextInputField(
            value = cardExpiry,
            onValueChange = onCardExpiryChanged,
            label = stringResource(R.string.pstk_card_payment_card_expiry_label),
            placeholder = stringResource(R.string.pstk_card_payment_card_expiry_placeholder),
            maxLength = 5,
            keyboardType = KeyboardType.Number,
            isError = isComplete && !isExpiryDateValid,
        )
    }
}

/**
 * No error state here, so an invalid CVV is not flagged by this field.
 */
@Composable
fun CVVInputField(
    modifier: Modifier = Modifier,
    cardCVV: String,
    maxCharacters: Int,
    onCvvChanged: (String) -> Unit,
) {
    PrimaryTextInputField(
        value = cardCVV,
        onValueChange = onCvvChanged,
        label = stringResource(R.string.pstk_card_payment_card_cvv_label),
        placeholder = stringResource(R.string.pstk_card_payment_card_cvv_placeholder),
        modifier = modifier,
        maxLength = maxCharacters,
        keyboardType = KeyboardType.NumberPassword,
    )
}

/**
 * Stacks a field over an optional error line. The caller's modifier goes on the column, not the
 * field, so sizing and padding cover both.
 */
@Composable
private fun InputWithError(
    showError: Boolean,
    error: String,
    modifier: Modifier,
    field: @Composable () -> Unit,
) {
    Column(modifier = modifier) {
        field()
        // The error text adds height only while shown, so content below moves when it appears or
        // disappears.
        if (showError) {
            Text(
                text = error,
                color = PaystackTheme.colors.feedbackColors.error02,
                style = PaystackTheme.typography.body.body12R,
            )
        }
    }
}
