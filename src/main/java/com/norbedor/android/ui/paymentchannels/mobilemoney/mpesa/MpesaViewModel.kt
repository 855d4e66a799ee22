/*
 * Drives the M-Pesa payment steps through one state flow, mpesaPaymentsState, which starts at
 * EnterNumber. payOnline charges the entered number, then races a 60-second countdown against a
 * transaction event; whichever ends first, it queries the charge once and settles it. payOffline
 * charges with no phone to get paybill and account numbers, and keeps them in offlineDetails so
 * the details screen can be shown again without a new charge. Success in either path is reported
 * only through onPaymentComplete, and failures become Error or OfflineError states. The two
 * copy-icon flows are separate booleans, hidden briefly after each copy.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.ChargeResponse
import com.norbedor.android.core.api.models.TransactionStatus
import com.norbedor.android.ui.R
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.numberform.MpesaNumberFormState
import com.norbedor.android.ui.utilities.CurrencyFormatter
import com.norbedor.android.ui.utilities.StringProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

// How long the customer has to approve the prompt on the phone before the charge is queried.
internal const val MPESA_PROMPT_TIMEOUT_MS = 60_000
/**
 * Countdown tick: with the 60_000 ms timeout the loop emits 61 InProgress states, from 60_000 down
 * to 0.
 */
private const val COUNTDOWN_STEP_MS = 1_000
/**
 * How long a copy icon stays hidden after a copy.
 */
private const val COPY_CONFIRMATION_MS = 2_000L

// Keys of the offline charge's metadata.
private const val PAYBILL_NUMBER = "paybill_number"
private const val ACCOUNT_NUMBER = "account_number"

/**
 * M-Pesa online (a prompt on the customer's phone, settled through a transaction event) and
 * offline (paybill, settled by querying the charge once the customer says they paid).
 */
internal class MpesaViewModel(
    private val repository: TransactionRepository,
    private val transactionAccessData: AccessCodeData,
    private val providerKey: String,
    private val getString: StringProvider,
    private val onPaymentComplete: (Result<Unit>) -> Unit,
) : ViewModel() {

    private val accessCode = transactionAccessData.accessCode

    /**
     * Starts at EnterNumber, and switchToOnline returns it there.
     */
    private val _mpesaPaymentsState = MutableStateFlow<MpesaPaymentState>(MpesaPaymentState.EnterNumber)
    val mpesaPaymentsState: StateFlow<MpesaPaymentState> = _mpesaPaymentsState.asStateFlow()

    /**
     * Seeded from the access data; a null mobile money list becomes empty. Afterwards only
     * phoneNumber changes, through onPhoneNumberChanged.
     */
    private val _numberFormUiState = MutableStateFlow(
        MpesaNumberFormState(
            amount = transactionAccessData.amount,
            currency = transactionAccessData.currency,
            providers = transactionAccessData.channelOptions.mobileMoney.orEmpty(),
            providerKey = providerKey,
        )
    )
    val numberFormUiState: StateFlow<MpesaNumberFormState> = _numberFormUiState.asStateFlow()

    private val _showPaybillNumberCopyIcon = MutableStateFlow(true)
    val showPaybillNumberCopyIcon: StateFlow<Boolean> = _showPaybillNumberCopyIcon.asStateFlow()

    private val _showAccountNumberCopyIcon = MutableStateFlow(true)
    val showAccountNumberCopyIcon: StateFlow<Boolean> = _showAccountNumberCopyIcon.asStateFlow()

    /**
     * Gives child view models a store scoped to this view model rather than to the activity;
     * onCleared clears it.
     */
    val mpesaFlowViewModelStoreOwner = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    /**
     * Set by a successful offline charge and never reset, so showOfflineDetails can reuse it
     * instead of charging again.
     */
    private var offlineDetails: MpesaPaymentState.ShowOfflineDetails? = null
    /**
     * The running online attempt, cancelled by payOnline, switchToOnline and payOffline so a stale
     * attempt stops writing state.
     */
    private var onlinePayment: Job? = null

    fun onPhoneNumberChanged(phoneNumber: String) =
        _numberFormUiState.update { it.copy(phoneNumber = phoneNumber) }

    fun payOnline() {
        // Read before launching, so the attempt uses the number as it was at the tap even if the
        // field changes meanwhile.
        val phoneNumber = numberFormUiState.value.phoneNumber
        // Cancelling the prior attempt also cancels its countdown and event wait, since both are
        // its children, so neither can overwrite the new state.
        onlinePayment?.cancel()
        onlinePayment = viewModelScope.launch {
            _mpesaPaymentsState.value = MpesaPaymentState.Loading()
            // A failed charge request shows the fixed unreachable message, not the exception's
            // message.
            val charge = repository.chargeMobileMoney(accessCode, providerKey, phoneNumber).getOrElse {
                _mpesaPaymentsState.value = MpesaPaymentState.Error(getString.getString(R.string.pstk_mpesa_unreachable_error))
                return@launch
            }
            // A charge that is already final is settled at once, with no countdown or requery.
            if (charge.status != TransactionStatus.PENDING) return@launch settle(charge)

            // Each tick shows the time left; the last tick, at 0, skips the delay, so this job
            // ends after about 60 seconds.
            val countdown = launch {
                for (timeLeft in MPESA_PROMPT_TIMEOUT_MS downTo 0 step COUNTDOWN_STEP_MS) {
                    // requeryDelayMs always carries the full timeout, so MpesaProgressUi can draw
                    // timeLeftMs as a fraction of it.
                    _mpesaPaymentsState.value = MpesaPaymentState.InProgress(
                        instruction = charge.displayText.orEmpty(),
                        phoneNumber = phoneNumber,
                        requeryDelayMs = MPESA_PROMPT_TIMEOUT_MS,
                        timeLeftMs = timeLeft,
                    )
                    if (timeLeft > 0) delay(COUNTDOWN_STEP_MS.toLong())
                }
            }
            // The event says the charge settled; either way the charge itself is queried for its outcome.
            val eventWait = launch { repository.awaitTransactionEvent(accessCode) }
            select {
                // Resumes when either job completes: the countdown running out or the event wait
                // returning.
                countdown.onJoin {}
                eventWait.onJoin {}
            }
            // The job that lost the race is still running and is cancelled here; cancelling the
            // finished one has no effect.
            countdown.cancel()
            eventWait.cancel()
            // Runs once, whatever ended the wait; a charge still PENDING at this point is read by
            // settle as a timeout.
            verifyOnlinePayment()
        }
    }

    /**
     * A failed query shows the exception's message, or the generic message when that is null.
     */
    private suspend fun verifyOnlinePayment() {
        _mpesaPaymentsState.value = MpesaPaymentState.VerifyingPayment
        repository.checkPendingCharge(accessCode).fold(
            onSuccess = { settle(it) },
            onFailure = { _mpesaPaymentsState.value = MpesaPaymentState.Error(errorMessage(it.message)) }
        )
    }

    /**
     * SUCCESS reports completion and leaves the step state unchanged. PENDING means the prompt
     * window passed unanswered. Any other status shows the charge's message, or the generic one.
     */
    private fun settle(charge: ChargeResponse) {
        when (charge.status) {
            TransactionStatus.SUCCESS -> onPaymentComplete(Result.success(Unit))
            TransactionStatus.PENDING -> _mpesaPaymentsState.value =
                MpesaPaymentState.Error(getString.getString(R.string.pstk_transaction_timed_out))
            else -> _mpesaPaymentsState.value = MpesaPaymentState.Error(errorMessage(charge.message))
        }
    }

    /**
     * Uses the number currently in the form, which is the same one unless the field was edited.
     */
    fun retrySameNumber() = payOnline()

    fun switchToOnline() {
        onlinePayment?.cancel()
        _mpesaPaymentsState.value = MpesaPaymentState.EnterNumber
    }

    /**
     * Charging with a null phone yields the paybill details in the charge metadata; a missing key
     * shows as an empty string. This job is not stored in onlinePayment.
     */
    fun payOffline() {
        onlinePayment?.cancel()
        viewModelScope.launch {
            _mpesaPaymentsState.value = MpesaPaymentState.Loading()
            repository.chargeMobileMoney(accessCode, providerKey, phone = null).fold(
                onSuccess = { charge ->
                    val details = MpesaPaymentState.ShowOfflineDetails(
                        amount = CurrencyFormatter.format(transactionAccessData.amount, transactionAccessData.currency),
                        paybillNumber = charge.metadata?.get(PAYBILL_NUMBER).orEmpty(),
                        accountNumber = charge.metadata?.get(ACCOUNT_NUMBER).orEmpty(),
                    )
                    offlineDetails = details
                    _mpesaPaymentsState.value = details
                },
                onFailure = { _mpesaPaymentsState.value = MpesaPaymentState.OfflineError(errorMessage(it.message)) }
            )
        }
    }

    fun retryPayOffline() = payOffline()

    /**
     * Called after the customer says they paid. Anything but SUCCESS shows the requery error with
     * isStatusRequery set: a failed query (null charge), a still-pending charge or a failed one.
     */
    fun checkOfflinePaymentStatus() {
        viewModelScope.launch {
            _mpesaPaymentsState.value = MpesaPaymentState.VerifyingPayment
            val charge = repository.checkPendingCharge(accessCode).getOrNull()
            if (charge?.status == TransactionStatus.SUCCESS) {
                onPaymentComplete(Result.success(Unit))
            } else {
                _mpesaPaymentsState.value = MpesaPaymentState.OfflineError(
                    getString.getString(R.string.pstk_mpesa_offline_requery_error_message),
                    isStatusRequery = true
                )
            }
        }
    }

    fun showPayWithLipaSteps() {
        _mpesaPaymentsState.value = MpesaPaymentState.ShowPayWithLipaSteps
    }

    fun showOfflineDetails() {
        // Reuses the details from an earlier offline charge; with none yet, it charges offline.
        offlineDetails?.let { _mpesaPaymentsState.value = it } ?: payOffline()
    }

    fun startCopyPaybillNumberCountdownTimer() = showCopyConfirmation(_showPaybillNumberCopyIcon)

    fun startCopyAccountNumberCountdownTimer() = showCopyConfirmation(_showAccountNumberCopyIcon)

    // The "copied" message stands in for the copy icon for a moment.
    private fun showCopyConfirmation(showCopyIcon: MutableStateFlow<Boolean>) {
        // Each call starts an independent job. Copies at 0 ms and 1,000 ms bring the icon back at
        // 2,000 ms, when the first job ends, and the second job sets it true again at 3,000 ms.
        viewModelScope.launch {
            showCopyIcon.value = false
            delay(COPY_CONFIRMATION_MS)
            showCopyIcon.value = true
        }
    }

    /**
     * Prefers the server or exception message; null falls back to the generic M-Pesa error.
     */
    private fun errorMessage(message: String?) =
        message ?: getString.getString(R.string.pstk_mpesa_payment_generic_error_message)

    /**
     * Clears the child store, so view models held there are cleared along with this one.
     */
    override fun onCleared() {
        mpesaFlowViewModelStoreOwner.viewModelStore.clear()
    }
}
