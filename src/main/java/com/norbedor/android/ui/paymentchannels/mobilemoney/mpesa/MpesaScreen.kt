/*
 * Renders the M-Pesa payment flow by collecting the state flows of MpesaViewModel and drawing one
 * sub-screen for the current payment state. Each sub-screen's callbacks are bound straight to view
 * model methods, so a user action goes to the view model, which emits a new state, and that new
 * state recomposes this screen. The copy-icon flags are collected on every composition but only
 * reach the offline details view. Any state not matched below renders nothing.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.LoadingScreen
import com.norbedor.android.ui.paymentchannels.mobilemoney.MobileMoneyViewModelProviderFactory
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.inprogress.MpesaProgressUi
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.numberform.MpesaNumberFormUi
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.offline.MpesaOfflineUi
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.offline.PayWithLipaSteps
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.paymenterror.MpesaOfflineErrorUi
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.paymenterror.MpesaPaymentErrorUi
import com.norbedor.androiddesignsystem.PaystackTheme

@Composable
internal fun MpesaScreen(
    viewModelsProviderFactory: MobileMoneyViewModelProviderFactory,
    modifier: Modifier = Modifier
) {
    // Resolved against the caller's LocalViewModelStoreOwner, before the provider below replaces
    // it, so this instance is owned by the host screen and the same one is returned on each
    // recomposition.
    val mpesaViewModel: MpesaViewModel = viewModel(factory = viewModelsProviderFactory)
    // The no-argument collectAsState requires StateFlows, so the first composition already has a
    // current payment state and form state without waiting for an emission.
    val mpesaPaymentsState by mpesaViewModel.mpesaPaymentsState.collectAsState()
    val numberFormUiState by mpesaViewModel.numberFormUiState.collectAsState()

    // These flags are driven by the countdown timers started from the copy callbacks further down,
    // so they are read here at the top rather than inside the offline branch.
    val showPaybillNumberCopyIcon by mpesaViewModel.showPaybillNumberCopyIcon.collectAsState()
    val showAccountNumberCopyIcon by mpesaViewModel.showAccountNumberCopyIcon.collectAsState()

    // Any viewModel() call made inside the sub-screens now resolves against this owner supplied by
    // MpesaViewModel instead of the host's owner.
    CompositionLocalProvider(
        LocalViewModelStoreOwner provides mpesaViewModel.mpesaFlowViewModelStoreOwner
    ) {
        // Binding the delegated state to a local val lets the is-branches smart-cast it and read
        // each state's fields; a delegated property cannot be smart-cast.
        when (val paymentState = mpesaPaymentsState) {
            MpesaPaymentState.EnterNumber -> {
                // The number form, offline details and Lipa steps views get double horizontal
                // spacing added to the modifier, while the remaining views receive it unchanged.
                MpesaNumberFormUi(
                    state = numberFormUiState,
                    onPhoneNumberChanged = mpesaViewModel::onPhoneNumberChanged,
                    onPayOnline = mpesaViewModel::payOnline,
                    onSwitchToOffline = mpesaViewModel::payOffline,
                    modifier = modifier.padding(
                        horizontal = PaystackTheme.dimensions.spacing.double
                    ),

                )
            }

            is MpesaPaymentState.InProgress -> {
                // Timing values pass through unchanged, so the progress view gets the remaining
                // time and requery delay exactly as the view model last emitted them.
                MpesaProgressUi(
                    phoneNumber = paymentState.phoneNumber,
                    instruction = paymentState.instruction,
                    timeLeftMs = paymentState.timeLeftMs,
                    requeryDelayMs = paymentState.requeryDelayMs,
                    modifier = modifier
                )
            }

            // Uses a fixed status string, whereas the Loading state below shows its own message,
            // or an empty string when that message is null.
            MpesaPaymentState.VerifyingPayment -> LoadingScreen(
                message = stringResource(R.string.pstk_checking_transaction_status),
                modifier = modifier
            )

            is MpesaPaymentState.Error -> MpesaPaymentErrorUi(
                message = paymentState.message,
                onSwitchToOffline = mpesaViewModel::payOffline,
                onRetrySameNumber = mpesaViewModel::retrySameNumber,
                onTryAnotherNumber = mpesaViewModel::switchToOnline,
                modifier = modifier
            )

            is MpesaPaymentState.OfflineError -> MpesaOfflineErrorUi(
                message = paymentState.message,
                isStatusRequery = paymentState.isStatusRequery,
                onPaymentCompleted = mpesaViewModel::checkOfflinePaymentStatus,
                onSwitchToOnline = mpesaViewModel::switchToOnline,
                onRetryOffline = mpesaViewModel::retryPayOffline,
                modifier = modifier
            )

            is MpesaPaymentState.Loading -> LoadingScreen(
                message = paymentState.message ?: "",
                modifier = modifier
            )

            is MpesaPaymentState.ShowOfflineDetails -> {
                // Two callbacks here lead back to the online flow or to status checking:
                // onPaymentCompleted starts an offline status check, and onSwitchToOnline returns
                // to number entry through the same method the error screens use.
                MpesaOfflineUi(
                    amount = paymentState.amount,
                    paybillNumber = paymentState.paybillNumber,
                    accountNumber = paymentState.accountNumber,
                    showPaybillNumberCopyIcon = showPaybillNumberCopyIcon,
                    showAccountNumberCopyIcon = showAccountNumberCopyIcon,
                    onShowPayWithLipaSteps = mpesaViewModel::showPayWithLipaSteps,
                    onPaymentCompleted = mpesaViewModel::checkOfflinePaymentStatus,
                    onSwitchToOnline = mpesaViewModel::switchToOnline,
                    onPaybillNumberCopied = mpesaViewModel::startCopyPaybillNumberCountdownTimer,
                    onAccountNumberCopied = mpesaViewModel::startCopyAccountNumberCountdownTimer,
                    modifier = modifier.padding(
                        horizontal = PaystackTheme.dimensions.spacing.double
                    ),
                )
            }

            is MpesaPaymentState.ShowPayWithLipaSteps -> PayWithLipaSteps(
                onBackClick = mpesaViewModel::showOfflineDetails,
                modifier = modifier.padding(
                    horizontal = PaystackTheme.dimensions.spacing.double
                ),
            )

            else -> {}
        }
    }
}
