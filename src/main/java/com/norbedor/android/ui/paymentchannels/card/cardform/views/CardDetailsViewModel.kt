/*
 * Runs the card details form. It keeps the typed card, the optional test-card choice and the
 * submit flag in one CardDetailsState, and charges the chosen card through the repository. The
 * setters rewrite state through update, and CardDetailsState decides which card counts and whether
 * paying is allowed. submitCardDetails turns that card into CardParams and publishes the charge's
 * Result.
 */
package com.norbedor.android.ui.paymentchannels.card.cardform.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.CardParams
import com.norbedor.android.ui.data.TransactionRepository
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.android.ui.paymentchannels.card.cardform.models.CardFormData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Scheme test numbers offered on test transactions, so a merchant can try the flow without a real card.
private val testCards = listOf(
    CardFormData(cardNumber = "4111111111111111", cardExpiry = "12/39", cardCVV = "123"),
    CardFormData(cardNumber = "5555555555554444", cardExpiry = "12/39", cardCVV = "123"),
)

data class CardDetailsState(
    val amount: Long,
    val currency: String,
    val isTestTransaction: Boolean,
    val cardData: CardFormData = CardFormData(),
    val showTestCards: Boolean = false,
    val testCards: List<CardFormData> = emptyList(),
    val selectedTestCardIndex: Int? = null,
    val isSubmitting: Boolean = false,
) {
    // In test-card mode the selected test card is charged, otherwise the typed card. No selection,
    // or an index outside testCards, gives null; on a live transaction the list is empty, so this
    // always gives null there.
    private val cardToCharge: CardFormData?
        get() = if (showTestCards) selectedTestCardIndex?.let(testCards::getOrNull) else cardData

    // Off while a charge is in flight or when there is no card to charge, so a test-mode form with
    // nothing selected cannot pay.
    val payButtonEnabled: Boolean
        get() = !isSubmitting && cardToCharge?.isValid == true

    internal fun cardParams(): CardParams? = cardToCharge?.let {
        CardParams(it.cardNumber, it.cardCVV, it.expiryMonth, it.expiryYear)
    }
}

class CardDetailsViewModel internal constructor(
    private val accessData: AccessCodeData,
    private val repository: TransactionRepository,
) : ViewModel() {

    /**
     * State receives the test cards only for test transactions.
     */
    private val _state = MutableStateFlow(
        CardDetailsState(
            amount = accessData.amount,
            currency = accessData.currency,
            isTestTransaction = accessData.isTestTransaction,
            testCards = if (accessData.isTestTransaction) testCards else emptyList(),
        )
    )
    val state: StateFlow<CardDetailsState> = _state.asStateFlow()

    private val _result = MutableStateFlow<Result<CardChargeResponse>?>(null)
    val result: StateFlow<Result<CardChargeResponse>?> = _result.asStateFlow()

    fun setCardNumber(value: String) = updateCard { it.copy(cardNumber = value.filter(Char::isDigit)) }

    // Digits only, with the slash put in after the month: "1230" reads "12/30".
    fun setCardExpiry(value: String) = updateCard {
        // Digits beyond four are dropped, and with three digits, such as "123", the field reads
        // "12/3".
        val digits = value.filter(Char::isDigit).take(4)
        it.copy(cardExpiry = if (digits.length > 2) "${digits.take(2)}/${digits.drop(2)}" else digits)
    }

    fun setCardCVV(value: String) = updateCard { it.copy(cardCVV = value.filter(Char::isDigit)) }

    fun setSelectedTestCard(index: Int) = _state.update { it.copy(selectedTestCardIndex = index) }

    fun toggleShowTestCards() = _state.update { it.copy(showTestCards = !it.showTestCards) }

    fun submitCardDetails() {
        // The card is read before the coroutine starts, so edits made during the charge do not
        // change what is sent; with no card to charge, nothing happens.
        val cardParams = state.value.cardParams() ?: return
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            _result.value = repository.chargeCard(accessData, cardParams)
            _state.update { it.copy(isSubmitting = false) }
        }
    }

    /**
     * Every card field setter goes through here, so only cardData changes and the test-card fields
     * stay as they were.
     */
    private fun updateCard(change: (CardFormData) -> CardFormData) =
        _state.update { it.copy(cardData = change(it.cardData)) }
}
