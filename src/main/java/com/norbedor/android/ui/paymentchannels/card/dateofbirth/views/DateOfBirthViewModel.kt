/*
 * Collects a date of birth as a month picked from a list plus a typed day and year, and sends it
 * to authenticate the card charge. Each field is its own flow, and isAuthorizationButtonEnabled
 * combines all three. submitData formats them into two-digit day and month strings before calling
 * the repository.
 */
package com.norbedor.android.ui.paymentchannels.card.dateofbirth.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import java.text.DateFormatSymbols
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DateOfBirthViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
) : ViewModel() {

    /**
     * getMonths returns a thirteenth entry that is empty for the Gregorian calendar. The filter
     * therefore leaves twelve default-locale names, with January at index 0.
     */
    val monthList: StateFlow<List<String>> =
        MutableStateFlow(DateFormatSymbols.getInstance().months.filter(String::isNotEmpty))

    private val _selectedMonthIndex = MutableStateFlow<Int?>(null)
    val selectedMonthIndex: StateFlow<Int?> = _selectedMonthIndex.asStateFlow()

    private val _dayText = MutableStateFlow("")
    val dayText: StateFlow<String> = _dayText.asStateFlow()

    private val _yearText = MutableStateFlow("")
    val yearText: StateFlow<String> = _yearText.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    private val _result = MutableStateFlow<Result<CardChargeResponse>?>(null)
    val result: StateFlow<Result<CardChargeResponse>?> = _result.asStateFlow()

    /**
     * Started eagerly with false, so a value is ready before any screen collects it. It requires a
     * chosen month, a day that parses to 1..31 and a four-digit year.
     */
    val isAuthorizationButtonEnabled: StateFlow<Boolean> =
        combine(selectedMonthIndex, dayText, yearText) { month, day, year ->
            month != null && day.toIntOrNull() in 1..31 && year.length == 4
        }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun setSelectedMonthIndex(index: Int) {
        _selectedMonthIndex.value = index
    }

    fun setDay(value: String) {
        _dayText.value = value.filter(Char::isDigit)
    }

    fun setBirthYear(value: String) {
        _yearText.value = value.filter(Char::isDigit)
    }

    fun submitData() {
        // Without a selected month, nothing is sent.
        val month = selectedMonthIndex.value ?: return
        viewModelScope.launch {
            _isSubmitting.value = true
            // Both values are zero-padded: day "7" becomes "07", and month index 0 becomes "01"
            // after the +1; the year is sent as typed.
            _result.value = repository.authenticateWithBirthday(
                accessData.accessCode,
                dayText.value.padStart(2, '0'),
                (month + 1).toString().padStart(2, '0'),
                yearText.value
            )
            _isSubmitting.value = false
        }
    }
}
