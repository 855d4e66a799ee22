/*
 * Verifies the access code, then holds the sheet's UI state and its final result as two separate
 * flows. The screen reads state, and PaymentSheetActivity waits on result, so setting result is
 * what closes the sheet. Completion first sets isPaid, then publishes Completed after
 * SUCCESS_SCREEN_MS. Failures and cancellation publish at once.
 */
package com.norbedor.android.ui.paymentsheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.R
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.models.PaymentChannelMenuItem
import com.norbedor.android.ui.paymentchannels.PaymentChannelMenuBuilder
import com.norbedor.android.ui.utilities.StringProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// How long the success screen shows before the sheet closes.
internal const val SUCCESS_SCREEN_MS = 1_500L

/**
 * Nothing shows but a spinner until accessData arrives; then the channel menu, the chosen
 * channel's flow, and the success screen once paid.
 */
internal data class PaymentSheetUiState(
    val accessData: AccessCodeData? = null,
    val channels: List<PaymentChannelMenuItem> = emptyList(),
    val selectedChannel: PaymentChannelMenuItem? = null,
    val isPaid: Boolean = false,
)

internal class PaymentSheetViewModel(
    accessCode: String,
    repository: TransactionRepository,
    private val getString: StringProvider,
) : ViewModel() {

    private val _state = MutableStateFlow(PaymentSheetUiState())
    val state: StateFlow<PaymentSheetUiState> = _state.asStateFlow()

    private val _result = MutableStateFlow<PaymentSheetResult?>(null)
    val result: StateFlow<PaymentSheetResult?> = _result.asStateFlow()

    /**
     * Channels are filtered to those the repository supports before the menu is built. An empty
     * menu fails the sheet instead of showing an empty list, and a failed verification uses the
     * exception's message or a fixed fallback.
     */
    init {
        viewModelScope.launch {
            repository.verifyAccessCode(accessCode).fold(
                onSuccess = { accessData ->
                    val supported = repository.supportedPaymentChannels
                    val channels = PaymentChannelMenuBuilder(getString)
                        .build(accessData.channels.filter(supported::contains), accessData.channelOptions)
                    if (channels.isEmpty()) fail(getString.getString(R.string.pstk_no_supported_payment_channels))
                    else _state.update { it.copy(accessData = accessData, channels = channels) }
                },
                onFailure = { fail(it.message ?: getString.getString(R.string.pstk_could_not_start_transaction)) }
            )
        }
    }

    fun selectChannel(channel: PaymentChannelMenuItem) = _state.update { it.copy(selectedChannel = channel) }

    fun onPaymentComplete(result: Result<Unit>) {
        // A failed result goes to onPaymentError and returns before isPaid is set.
        result.onFailure { return onPaymentError(result) }
        _state.update { it.copy(isPaid = true) }
        // The 1,500 ms delay keeps the success screen visible before the activity finishes.
        viewModelScope.launch {
            delay(SUCCESS_SCREEN_MS)
            _result.value = PaymentSheetResult.Completed
        }
    }

    /**
     * Uses the exception's message; a success result, or an exception with a null message, falls
     * back to the generic error.
     */
    fun onPaymentError(result: Result<Unit>) =
        fail(result.exceptionOrNull()?.message ?: getString.getString(R.string.pstk_generic_error_msg))

    fun cancel() {
        _result.value = PaymentSheetResult.Cancelled
    }

    /**
     * Each call overwrites the result, but the activity acts only on the first non-null value it
     * sees.
     */
    private fun fail(message: String) {
        _result.value = PaymentSheetResult.Failed(message)
    }
}
