/*
 * Holds the M-Pesa form's inputs and processing flag, and derives the display amount and phone
 * validity from them. Validation picks the provider option whose key equals providerKey and swaps
 * in the Kenyan pattern when that key is M-Pesa in any letter case.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.numberform

import com.norbedor.android.core.api.models.MobileMoneyChannelOption
import com.norbedor.android.ui.utilities.CurrencyFormatter
import java.util.regex.Pattern

internal data class MpesaNumberFormState(
    val amount: Long,
    val currency: String,
    val providers: List<MobileMoneyChannelOption>,
    val providerKey: String,
    val phoneNumber: String = "",
    val formattedPhoneNumber: String? = null,
    val isProcessing: Boolean = false,
) {
    // The M-Pesa provider is validated against the Kenyan phone number format.
    private val channelOption: MobileMoneyChannelOption
        get() = providers.first { it.key == providerKey }.let { option ->
            option.copy(
                phoneNumberRegex =
                    if (providerKey.equals(MPESA_KEY, ignoreCase = true)) {
                        KE_PHONE_NUMBER_REGEX
                    } else {
                        option.phoneNumberRegex
                    },
            )
        }

    val amountText: String
        get() = CurrencyFormatter.format(amount, currency)

    fun isPhoneNumberValid(): Boolean {
        // matches() requires the whole number to fit the pattern. first{} throws
        // NoSuchElementException if no provider has providerKey, so providers must contain it.
        return Pattern.compile(channelOption.phoneNumberRegex).matcher(phoneNumber).matches()
    }

    companion object {
        private const val MPESA_KEY = "MPESA"

        private const val KE_PHONE_NUMBER_REGEX = "(\\+254|254|0|^)([7][0-9]|[1][0-1]){1}[0-9]{1}[0-9]{6}"
    }
}
