/*
 * Renders the offline M-Pesa paybill screen: an instruction, a tappable line that opens the Lipa
 * steps, a card with the amount, paybill number and account number, and two action buttons.
 * MpesaOfflineUi is the only part that touches the clipboard. It wraps the copy callbacks it hands
 * to MpesaPaybillDetails, so the card only reports which string was tapped, and the wrapper writes
 * that string to the clipboard before notifying the caller. Nothing here holds state. Whether each
 * row shows its copy icon or the confirmation text depends only on the two boolean flags the
 * caller passes in.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.offline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.SecondaryButton
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Stateless entry point: everything shown comes from the parameters, and every user action is
 * forwarded through a callback. The modifier is applied only to the outer Column. The inner
 * children build their own modifiers from scratch.
 */
@Composable
internal fun MpesaOfflineUi(
    amount: String,
    paybillNumber: String,
    accountNumber: String,
    showPaybillNumberCopyIcon: Boolean,
    showAccountNumberCopyIcon: Boolean,
    onShowPayWithLipaSteps: () -> Unit,
    onPaymentCompleted: () -> Unit,
    onSwitchToOnline: () -> Unit,
    onPaybillNumberCopied: () -> Unit,
    onAccountNumberCopied: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clipboard is read here from the composition local. This keeps MpesaPaybillDetails free
    // of platform access, so it only returns the value to copy.
    val clipboardManager = LocalClipboardManager.current
    val spacingConfig = PaystackTheme.dimensions.spacing

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Uses fillMaxWidth plus horizontal padding instead of a fixed width. This lets centred
        // text wrap inside the screen edges on any width.
        Text(
            text = stringResource(id = R.string.pstk_mpesa_offline_instruction),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = spacingConfig.triple),
            style = PaystackTheme.typography.body.body16M,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(spacingConfig.single))

        // The click handler covers the whole full-width padded area, not just the glyphs. Passing
        // a null indication means a press shows no ripple or other visual feedback.
        Text(
            text = stringResource(id = R.string.pstk_mpesa_offline_with_lipa_instruction),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = spacingConfig.triple)
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null,
                    ) { onShowPayWithLipaSteps() },
            style = PaystackTheme.typography.body.body14M,
            color = PaystackTheme.colors.feedbackColors.information02,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(spacingConfig.triple))

        // Each wrapper calls setText first and the caller's callback second. Any handler the
        // caller runs, such as switching a flag to show the confirmation, therefore runs after the
        // value is already on the clipboard.
        MpesaPaybillDetails(
            amount = amount,
            paybillNumber = paybillNumber,
            accountNumber = accountNumber,
            showPaybillNumberCopyIcon = showPaybillNumberCopyIcon,
            showAccountNumberCopyIcon = showAccountNumberCopyIcon,
            onPaybillNumberCopied = { value ->
                clipboardManager.setText(AnnotatedString(value))
                onPaybillNumberCopied()
            },
            onAccountNumberCopied = { value ->
                clipboardManager.setText(AnnotatedString(value))
                onAccountNumberCopied()
            },
        )

        Spacer(modifier = Modifier.height(spacingConfig.triple))

        // Always enabled, so marking the payment complete does not depend on the user having
        // copied either number.
        PrimaryButton(
            text = stringResource(id = R.string.pstk_mpesa_offline_completed_payment_button_text),
            onClick = onPaymentCompleted,
            enabled = true,
        )

        Spacer(modifier = Modifier.height(spacingConfig.single))

        // Loading is fixed at false here, so this button never shows a progress state from this
        // screen.
        SecondaryButton(
            text = stringResource(id = R.string.pstk_switch_to_mpesa_express),
            onClick = onSwitchToOnline,
            modifier = Modifier.fillMaxWidth(),
            isLoading = false,
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
    }
}

/**
 * Lays out a rounded card with three label/value rows. Only the paybill and account rows have a
 * copy control. When the icon is tapped, the callback receives the exact string that is displayed,
 * for example "123456" for the paybill row.
 */
@Composable
private fun MpesaPaybillDetails(
    amount: String,
    paybillNumber: String,
    accountNumber: String,
    showPaybillNumberCopyIcon: Boolean,
    showAccountNumberCopyIcon: Boolean,
    onPaybillNumberCopied: (String) -> Unit,
    onAccountNumberCopied: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = ShapeDefaults.Large,
        color = PaystackTheme.colors.primaryColors.navy06,
    ) {
        // Spacing is read inside the Surface's content lambda. The card's padding and gaps use
        // double and triple steps, while the label-to-value gap uses half.
        val spacingConfig = PaystackTheme.dimensions.spacing

        Column(
            modifier =
                Modifier.padding(
                    horizontal = spacingConfig.double,
                    vertical = spacingConfig.triple,
                ),
        ) {
            // The amount row holds only the label/value column with no trailing weighted column,
            // so nothing can be copied from this row.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = stringResource(id = R.string.pstk_mpesa_offline_amount_label),
                        style = PaystackTheme.typography.body.body12R,
                        color = PaystackTheme.colors.primaryColors.navy02,
                    )

                    Spacer(modifier = Modifier.height(spacingConfig.half))

                    Text(
                        text = amount,
                        style = PaystackTheme.typography.body.body14M,
                        color = PaystackTheme.colors.primaryColors.navy01,
                    )
                }
            }

            Spacer(modifier = Modifier.height(spacingConfig.double))

            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = stringResource(id = R.string.pstk_paybill_business_number),
                        style = PaystackTheme.typography.body.body12R,
                        color = PaystackTheme.colors.primaryColors.navy02,
                    )

                    Spacer(modifier = Modifier.height(spacingConfig.half))

                    Text(
                        text = paybillNumber,
                        style = PaystackTheme.typography.body.body14M,
                        color = PaystackTheme.colors.primaryColors.navy01,
                    )
                }

                // weight(1f) gives this column all the width the label column leaves unused.
                // Alignment.End then pins the icon or message to the card's right edge, however
                // long the number is.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.End,
                ) {
                    // Exactly one of the icon or the confirmation text is shown per row. With the
                    // flag true the icon appears; with it false the message replaces it, so the
                    // user can no longer tap to copy until the caller sets the flag back.
                    if (showPaybillNumberCopyIcon) {
                        IconButton(
                            onClick = { onPaybillNumberCopied(paybillNumber) },
                        ) {
                            // The icon has no content description, so it carries no spoken label
                            // of its own.
                            Icon(
                                painter = painterResource(id = R.drawable.pstk_ic_copy),
                                contentDescription = null,
                            )
                        }
                    } else {
                        CopyToClipboardConfirmMessage()
                    }
                }
            }

            Spacer(modifier = Modifier.height(spacingConfig.double))

            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = stringResource(id = R.string.pstk_paybill_account_number),
                        style = PaystackTheme.typography.body.body12R,
                        color = PaystackTheme.colors.primaryColors.navy02,
                    )

                    Spacer(modifier = Modifier.height(spacingConfig.half))

                    Text(
                        text = accountNumber,
                        style = PaystackTheme.typography.body.body14M,
                        color = PaystackTheme.colors.primaryColors.navy01,
                    )
                }

                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.End,
                ) {
                    // Same switch as the paybill row but driven by its own flag. The two rows'
                    // confirmation states are therefore independent, and either, both or neither
                    // can show the message.
                    if (showAccountNumberCopyIcon) {
                        IconButton(
                            onClick = { onAccountNumberCopied(accountNumber) },
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.pstk_ic_copy),
                                contentDescription = null,
                            )
                        }
                    } else {
                        CopyToClipboardConfirmMessage()
                    }
                }
            }
        }
    }
}

/**
 * Shows one fixed string with no parameters, so both rows display identical confirmation text
 * whichever value was copied.
 */
@Composable
private fun CopyToClipboardConfirmMessage() {
    Text(
        text = stringResource(id = R.string.pstk_clipboard_copy_message),
        style = PaystackTheme.typography.body.body12M,
        color = PaystackTheme.colors.primaryColors.navy02,
    )
}

/**
 * Both flags are true, so the preview shows both copy icons and neither confirmation message. The
 * callbacks are empty, so nothing here ever flips those flags to false.
 */
@Preview
@Composable
private fun MpesaOfflineUiPreview() {
    Surface {
        MpesaOfflineUi(
            amount = "NGN100.00",
            paybillNumber = "123456",
            accountNumber = "987654321",
            showPaybillNumberCopyIcon = true,
            showAccountNumberCopyIcon = true,
            onShowPayWithLipaSteps = {},
            onPaymentCompleted = {},
            onSwitchToOnline = {},
            onPaybillNumberCopied = {},
            onAccountNumberCopied = {},
        )
    }
}
