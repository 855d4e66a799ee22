/*
 * Keeps the phone number being typed and submits it with the access code, publishing the
 * repository's answer through result.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.phone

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

data class PhoneNumberAuthState(val phoneNumber: String = "", val isSubmitting: Boolean = false)

class PhoneNumberAuthViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PhoneNumberAuthState())
    val state: StateFlow<PhoneNumberAuthState> = _state.asStateFlow()

    private val _result = MutableStateFlow<Result<CardChargeResponse>?>(null)
    val result: StateFlow<Result<CardChargeResponse>?> = _result.asStateFlow()

    /**
     * Stored unfiltered, spaces and symbols included, so the form's isNotBlank check is the only
     * gate before sending.
     */
    fun setPhoneNumber(value: String) = _state.update { it.copy(phoneNumber = value) }

    fun submit() {
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            // The number is read from state when the coroutine runs, and the Result, a failure
            // included, becomes the new value of result.
            _result.value = repository.authenticateWithPhone(accessData.accessCode, state.value.phoneNumber)
            _state.update { it.copy(isSubmitting = false) }
        }
    }
}
