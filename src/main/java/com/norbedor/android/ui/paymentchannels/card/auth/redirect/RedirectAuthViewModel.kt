/*
 * Waits for the outcome of the bank's page and then fetches the charge's state, exposing progress
 * and the final Result as flows.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.redirect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.paymentchannels.card.QueryResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RedirectAuthViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
) : ViewModel() {

    private val _isAuthenticating = MutableStateFlow(false)
    val isAuthenticating: StateFlow<Boolean> = _isAuthenticating.asStateFlow()

    private val _result = MutableStateFlow<Result<QueryResponse>?>(null)
    val result: StateFlow<Result<QueryResponse>?> = _result.asStateFlow()

    /**
     * Waits for the bank's page to report back, then queries the charge for its new state.
     */
    fun awaitAuthentication() {
        // A call made while a wait is running returns at once, so repeated taps start only one
        // request chain.
        if (_isAuthenticating.value) return
        _isAuthenticating.value = true
        viewModelScope.launch {
            // fold chains the two calls: checkPendingCharge runs only after a successful wait, and
            // a failed wait's exception becomes the result without any query.
            _result.value = repository.await3dsResult(accessData.accessCode).fold(
                onSuccess = { repository.checkPendingCharge(accessData.accessCode) },
                onFailure = { Result.failure(it) }
            )
            // Reset only after result is set, so the form comes back with the outcome already
            // published.
            _isAuthenticating.value = false
        }
    }
}
