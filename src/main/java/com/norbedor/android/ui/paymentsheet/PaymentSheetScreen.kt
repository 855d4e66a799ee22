/*
 * Draws the sheet from PaymentSheetViewModel's state: a header row with a test badge and a close
 * button, the step chosen from that state, and a footer. The close button only opens a
 * confirmation dialog; confirming calls cancel on the view model, which ends the sheet. Card
 * payments and the M-Pesa flow report back through the view model's onPaymentComplete and
 * onPaymentError, which switch to the success step or set the final result.
 */
package com.norbedor.android.ui.paymentsheet

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.norbedor.android.core.api.models.PaymentChannel
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.LoadingScreen
import com.norbedor.android.ui.components.views.dialog.PaymentDialog
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.PaymentChannelUi
import com.norbedor.android.ui.paymentchannels.card.CardPaymentUi
import com.norbedor.android.ui.paymentchannels.mobilemoney.MobileMoneyViewModelProviderFactory
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.MpesaScreen
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * The sheet's content: a close icon that asks before cancelling, the current step, and the
 * "secured by" footer.
 */
@Composable
internal fun PaymentSheetScreen(viewModel: PaymentSheetViewModel) {
    val state by viewModel.state.collectAsState()
    // Dialog visibility lives only in composition, so it resets whenever this screen leaves
    // composition.
    var showCancelDialog by remember { mutableStateOf(false) }
    val spacing = PaystackTheme.dimensions.spacing
    val accessData = state.accessData
    val selectedChannel = state.selectedChannel

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = spacing.double), verticalAlignment = Alignment.CenterVertically) {
            // The badge appears only once access data has loaded, and only for a test transaction.
            if (accessData?.isTestTransaction == true) {
                Text(
                    text = stringResource(R.string.pstk_test),
                    color = PaystackTheme.colors.feedbackColors.warning01,
                    style = PaystackTheme.typography.body.body12M,
                )
            }
            // The weighted spacer pushes the close button to the end of the row whether or not the
            // badge shows.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(onClick = { showCancelDialog = true }) {
                // Unspecified tint keeps the drawable's own colours.
                Icon(
                    painter = painterResource(R.drawable.pstk_ic_close),
                    contentDescription = stringResource(R.string.pstk_close_icon),
                    tint = Color.Unspecified,
                )
            }
        }
        // Horizontal padding for the steps that take a modifier; the channel menu and the M-Pesa
        // screen get none.
        val content = Modifier.padding(horizontal = spacing.double)
        // Branch order matters. No access data shows the spinner whatever else is set, and isPaid
        // is checked before the selected channel, so the success screen replaces the payment flow.
        when {
            accessData == null -> LoadingScreen(message = "")
            state.isPaid -> PaymentSuccess(content)
            // With no channel chosen the menu shows; picking one stores it in the state, and a
            // later branch takes over.
            selectedChannel == null -> PaymentChannelUi(state.channels, onChannelClick = viewModel::selectChannel)
            // Only card is matched explicitly; every other channel falls through to the M-Pesa
            // screen.
            selectedChannel.channel == PaymentChannel.CARD -> CardPaymentUi(
                transactionAccessData = accessData,
                modifier = content,
                onComplete = viewModel::onPaymentComplete,
                onError = viewModel::onPaymentError,
            )
            else -> {
                val context = LocalContext.current
                MpesaScreen(
                    remember(selectedChannel) {
                        MobileMoneyViewModelProviderFactory(
                            context, accessData, selectedChannel.providerKey, viewModel::onPaymentComplete
                        )
                    }
                )
            }
        }
        // The footer shows under every step, including the spinner and the success screen.
        SecuredByFooter()
    }

    // Drawn outside the column. Dismissing only hides the dialog, while confirming hides it and
    // records Cancelled.
    if (showCancelDialog) {
        PaymentDialog(
            dialogText = stringResource(R.string.pstk_payment_cancel_title),
            dismissText = stringResource(R.string.pstk_payment_cancel_no),
            confirmText = stringResource(R.string.pstk_payment_cancel_abort),
            onDismissOptionSelected = { showCancelDialog = false },
            onPositiveOptionSelected = {
                showCancelDialog = false
                viewModel.cancel()
            }
        )
    }
}

/**
 * Shown after payment completes, for SUCCESS_SCREEN_MS, until the result closes the sheet.
 */
@Composable
private fun PaymentSuccess(modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(R.drawable.pstk_ic_success),
            contentDescription = stringResource(R.string.pstk_success),
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        PaymentTitleText(text = stringResource(R.string.pstk_result_screen_success_title))
        Text(
            text = stringResource(R.string.pstk_result_screen_success_subtitle),
            color = PaystackTheme.colors.primaryColors.navy02,
            style = PaystackTheme.typography.body.body14R,
        )
    }
}

@Composable
private fun SecuredByFooter() {
    // The secured-by badge and text, centred in one padded row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(PaystackTheme.dimensions.spacing.double),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.pstk_secured_by_paystack),
            contentDescription = stringResource(R.string.pstk_component_content_description_payment_secured),
        )
        Spacer(modifier = Modifier.padding(PaystackTheme.dimensions.spacing.half))
        Text(
            text = stringResource(R.string.pstk_component_paystack_text),
            color = PaystackTheme.colors.primaryColors.navy02,
            style = PaystackTheme.typography.body.body12M,
        )
    }
}
