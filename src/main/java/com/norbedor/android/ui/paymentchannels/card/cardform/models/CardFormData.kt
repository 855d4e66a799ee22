package com.norbedor.android.ui.paymentchannels.card.cardform.models

import com.norbedor.android.ui.components.views.inputs.validators.CardType
import java.util.Calendar

private const val MIN_PAN_LENGTH = 12

// Card schemes by their leading digits; the first match wins, so narrower ranges come first.
private val schemePrefixes = listOf(
    CardType.VISA to Regex("^4"),
    CardType.MASTERCARD to Regex("^(5[1-5]|2(2[2-9]|[3-6]|7[01]|720))"),
    CardType.AMEX to Regex("^3[47]"),
    CardType.DINERS_CLUB to Regex("^3(0[0-5]|[689])"),
    CardType.JCB to Regex("^35"),
    CardType.VERVE to Regex("^(506[01]|507[89]|6500)"),
    CardType.DISCOVER to Regex("^6(011|5|4[4-9])"),
    CardType.MAESTRO to Regex("^(5[06-8]|6)"),
)

private val expiryPattern = Regex("(0[1-9]|1[0-2])/(\\d{2})")

/**
 * The card form's input, with the checks that enable payment: a known length and Luhn checksum
 * for the number, an expiry (MM/YY) not yet past, and a CVV as long as the scheme's.
 */
data class CardFormData(
    val cardNumber: String = "",
    val cardExpiry: String = "",
    val cardCVV: String = "",
) {
    val cardType: CardType
        get() = schemePrefixes.firstOrNull { (_, prefix) -> prefix.containsMatchIn(cardNumber) }?.first
            ?: CardType.UNKNOWN

    val isCardNumberValid: Boolean
        get() = cardNumber.length in MIN_PAN_LENGTH..cardType.maxPanLength && passesLuhnCheck(cardNumber)

    val isExpiryDateValid: Boolean
        get() {
            val (month, year) = expiryPattern.matchEntire(cardExpiry)?.destructured ?: return false
            val now = Calendar.getInstance()
            val expiry = (2000 + year.toInt()) * 12 + month.toInt()
            return expiry >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        }

    val isValid: Boolean
        get() = isCardNumberValid && isExpiryDateValid && cardCVV.length == cardType.maxCvvLength

    val expiryMonth: String get() = cardExpiry.substringBefore('/')

    val expiryYear: String get() = cardExpiry.substringAfter('/')
}

private fun passesLuhnCheck(number: String): Boolean =
    number.reversed().mapIndexed { index, c ->
        val digit = c.digitToInt()
        if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
    }.sum() % 10 == 0
