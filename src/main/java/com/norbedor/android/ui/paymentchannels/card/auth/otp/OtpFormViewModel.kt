/*
 * Holds the OTP form's state and sends the entered code together with the charge's access code. A
 * countdown starts as soon as the view model is created and is stopped in onCleared, so it does
 * not outlive the form; each tick rewrites resendCountdown in state.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.otp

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
 * resendCountdown starts at the full count, so the resend button stays hidden even before the
 * timer's first tick arrives.
 */
data class OtpFormState(
    val otp: String = "",
    val resendCountdown: Int = OTP_RESEND_SECONDS,
    val isSubmitting: Boolean = false,
) {
    val canResendOtp: Boolean get() = resendCountdown == 0
}

class OtpFormViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
    private val timer: OtpCountdownTimer,
) : ViewModel() {

    private val _state = MutableStateFlow(OtpFormState())
    val state: StateFlow<OtpFormState> = _state.asStateFlow()

    private val _result = MutableStateFlow<Result<CardChargeResponse>?>(null)
    val result: StateFlow<Result<CardChargeResponse>?> = _result.asStateFlow()

    init {
        // The bank has just sent an OTP: a new one may be asked for once the countdown ends.
        timer.start { secondsLeft -> _state.update { it.copy(resendCountdown = secondsLeft) } }
    }

    /**
     * Non-digits are dropped, so "12 34" is stored as "1234"; the length is not limited.
     */
    fun setOtp(value: String) = _state.update { it.copy(otp = value.filter(Char::isDigit)) }

    fun submit() {
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            // Stores the repository's Result as is, success or failure; isSubmitting is cleared
            // only after the call returns.
            _result.value = repository.authenticateWithOtp(accessData.accessCode, state.value.otp)
            _state.update { it.copy(isSubmitting = false) }
        }
    }

    override fun onCleared() = timer.clear()
}
