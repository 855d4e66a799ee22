/*
 * Keeps the PIN being typed and sends it with the access data to authenticate the pending card
 * charge.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.pin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * setPin's cap and isPinComplete's check both use this value, so the two stay in step.
 */
internal const val PIN_LENGTH = 4

data class PinFormState(val pin: String = "", val isSubmitting: Boolean = false) {
    val isPinComplete: Boolean get() = pin.length == PIN_LENGTH
}

class PinFormViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PinFormState())
    val state: StateFlow<PinFormState> = _state.asStateFlow()

    private val _result = MutableStateFlow<Result<CardChargeResponse>?>(null)
    val result: StateFlow<Result<CardChargeResponse>?> = _result.asStateFlow()

    /**
     * Filters first, then truncates, so "12a345" becomes "1234" and the stored PIN never exceeds
     * PIN_LENGTH.
     */
    fun setPin(value: String) = _state.update { it.copy(pin = value.filter(Char::isDigit).take(PIN_LENGTH)) }

    fun submit() {
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            // Unlike the OTP and phone steps, this passes the whole AccessCodeData to the
            // repository rather than just its accessCode.
            _result.value = repository.authenticateWithPin(accessData, state.value.pin)
            _state.update { it.copy(isSubmitting = false) }
        }
    }
}
