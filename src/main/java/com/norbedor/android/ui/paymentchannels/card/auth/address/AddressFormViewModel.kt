/*
 * Holds the address verification form: the text fields, the country's state list from the
 * repository and the chosen state's index, all in one AddressFormState flow. Submitting sends the
 * address with the chosen state's code. The charge answer is published in a separate result flow,
 * which starts null. A failed state-list load also lands in that flow.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.address

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.AddressState
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class AddressFormState(
    val streetAddress: String = "",
    val zipCode: String = "",
    val city: String = "",
    val stateList: List<AddressState> = emptyList(),
    val selectedStateIndex: Int? = null,
    val isSubmitting: Boolean = false,
) {
    /**
     * Checks only that the text fields are not blank and that a state was picked. Whether the
     * index is in range is left to submit.
     */
    fun isFormValid(): Boolean =
        streetAddress.isNotBlank() && zipCode.isNotBlank() && city.isNotBlank() && selectedStateIndex != null
}

class AddressFormViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AddressFormState())
    val state: StateFlow<AddressFormState> = _state.asStateFlow()

    /**
     * Null until a submission or a failed state-list load produces a Result.
     */
    private val _result = MutableStateFlow<Result<CardChargeResponse>?>(null)
    val result: StateFlow<Result<CardChargeResponse>?> = _result.asStateFlow()

    // Without a state list the form cannot be completed, so a failed load reaches the flow as its result.
    fun loadStateList(countryCode: String) {
        viewModelScope.launch {
            // A new list resets the selection, because an old index would point into the previous
            // list.
            repository.getAddressStateList(countryCode)
                .onSuccess { states -> _state.update { it.copy(stateList = states, selectedStateIndex = null) } }
                .onFailure { _result.value = Result.failure(it) }
        }
    }

    fun setStreetAddress(value: String) = _state.update { it.copy(streetAddress = value) }

    fun setZipCode(value: String) = _state.update { it.copy(zipCode = value) }

    fun setCity(value: String) = _state.update { it.copy(city = value) }

    fun setSelectedState(index: Int) = _state.update { it.copy(selectedStateIndex = index) }

    fun submit() {
        val form = state.value
        // Worked example: with three states and selectedStateIndex 1, the second state's code is
        // sent. A null index, or an out-of-range one such as 5, returns without sending anything.
        // The form is captured before launching, so edits made during the request do not change
        // what is sent.
        val addressState = form.selectedStateIndex?.let(form.stateList::getOrNull) ?: return
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            _result.value = repository.authenticateWithAddress(
                accessData.accessCode, form.streetAddress, form.city, addressState.code, form.zipCode
            )
            // Runs after the Result is published, so isSubmitting clears for a success and for a
            // failure returned as a Result.
            _state.update { it.copy(isSubmitting = false) }
        }
    }
}
