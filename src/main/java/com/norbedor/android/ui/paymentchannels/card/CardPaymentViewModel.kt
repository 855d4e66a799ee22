/*
 * Drives the card flow as a state machine held in a StateFlow that starts at card details. Each
 * step submits through the repository and passes its Result to processCardChargeResponse. That
 * method maps the charge status to the next CardPaymentsState, or ends the flow through
 * onPaymentComplete or onError. A failed call shows a recoverable error, while a declined or
 * timed-out charge ends through onError. Pending charges are queried again every five seconds
 * until another answer comes back. Step view models live in a private store, which
 * restartCardPayment and onCleared empty.
 */
package com.norbedor.android.ui.paymentchannels.card

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.PaystackError
import com.norbedor.android.core.api.models.TransactionStatus
import com.norbedor.android.ui.R
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.utilities.StringProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A pending charge is queried again after this delay, and again after each further PENDING answer,
 * with no cap on attempts.
 */
private const val PENDING_REQUERY_DELAY_MS = 5_000L

/**
 * Moves the card flow to the step that each answer of the API asks for.
 */
internal class CardPaymentViewModel(
    private val repository: TransactionRepository,
    private val transactionAccessData: AccessCodeData,
    private val getString: StringProvider,
    private val onPaymentComplete: (Result<Unit>) -> Unit,
    private val onError: (Result<Unit>) -> Unit,
) : ViewModel() {

    /**
     * Starts at CardDetails; only this class writes it.
     */
    private val _cardPaymentsState = MutableStateFlow<CardPaymentsState>(CardPaymentsState.CardDetails)
    val cardPaymentsState: StateFlow<CardPaymentsState> = _cardPaymentsState.asStateFlow()

    // The step screens' view models live here, so restarting the payment drops their input.
    val cardFlowViewModelStoreOwner = object : ViewModelStoreOwner {
        // A plain ViewModelStore that is not tied to any Activity or Fragment lifecycle.
        override val viewModelStore = ViewModelStore()
    }

    /**
     * The shared entry point for every step's answer, including the pending re-query and the
     * post-redirect query.
     */
    fun processCardChargeResponse(result: Result<CardChargeResponse>) {
        // A failed call keeps the flow alive: the error is marked recoverable. It falls back to
        // the generic string when the throwable has no message.
        result.onFailure { error ->
            _cardPaymentsState.value = CardPaymentsState.Error(
                error.message ?: getString.getString(R.string.pstk_generic_error_msg),
                isRecoverable = true
            )
        }.onSuccess { response ->
            when (response.status) {
                // Success is reported through the callback only; the state is left as it was.
                TransactionStatus.SUCCESS -> onPaymentComplete(Result.success(Unit))
                // A declined or expired charge ends the transaction.
                TransactionStatus.FAILED, TransactionStatus.TIMEOUT -> onError(
                    Result.failure(PaystackError(response.message ?: response.gatewayResponse))
                )
                // Worked example: a PENDING answer shows the Pending screen and launches a
                // re-query. Five seconds later, checkPendingCharge's Result is fed back into this
                // method. Another PENDING schedules a further re-query, and any other status or a
                // failure ends the loop. viewModelScope cancels a waiting re-query when this view
                // model is cleared.
                TransactionStatus.PENDING -> {
                    _cardPaymentsState.value = CardPaymentsState.Pending
                    viewModelScope.launch {
                        delay(PENDING_REQUERY_DELAY_MS)
                        processCardChargeResponse(repository.checkPendingCharge(transactionAccessData.accessCode))
                    }
                }
                TransactionStatus.SEND_PIN -> _cardPaymentsState.value = CardPaymentsState.CardPin
                // The response's displayText is carried into the OtpAuth state.
                TransactionStatus.SEND_OTP -> _cardPaymentsState.value = CardPaymentsState.OtpAuth(response.displayText)
                TransactionStatus.SEND_PHONE -> _cardPaymentsState.value = CardPaymentsState.PhoneNumberAuth
                TransactionStatus.SEND_BIRTHDAY ->
                    _cardPaymentsState.value = CardPaymentsState.DateOfBirthAuthentication
                // A missing authorization or country code becomes an empty string.
                TransactionStatus.SEND_ADDRESS -> _cardPaymentsState.value =
                    CardPaymentsState.AddressAuthentication(response.authorization?.countryCode.orEmpty())
                // A missing authUrl becomes an empty string.
                TransactionStatus.OPEN_URL -> _cardPaymentsState.value =
                    CardPaymentsState.RedirectAuth(response.authUrl.orEmpty())
            }
        }
    }

    /**
     * The post-redirect query also answers with a ChargeResponse, so it follows the same status
     * mapping.
     */
    fun process3dsResponse(result: Result<QueryResponse>) = processCardChargeResponse(result)

    fun restartCardPayment() {
        // Clearing the store clears the step view models and drops them, so the next visit to a
        // step starts with empty input. The flow then returns to card details.
        cardFlowViewModelStoreOwner.viewModelStore.clear()
        _cardPaymentsState.value = CardPaymentsState.CardDetails
    }

    override fun onCleared() {
        // The store belongs to this object alone. Clearing it here ends the step view models, and
        // their viewModelScopes, together with this one.
        cardFlowViewModelStoreOwner.viewModelStore.clear()
    }
}
