/*
 * Models each state a card payment can be in as a sealed hierarchy: singleton objects carry no
 * data, while data classes carry the detail that state needs, such as a country code or URL.
 */
package com.norbedor.android.ui.paymentchannels.card

internal sealed class CardPaymentsState {

    object CardDetails : CardPaymentsState()

    object CardPin : CardPaymentsState()

    data class AddressAuthentication(val countryCode: String) : CardPaymentsState()

    /**
     * instruction is nullable, so this state can exist without any instruction text.
     */
    data class OtpAuth(val instruction: String?) : CardPaymentsState()

    object PhoneNumberAuth : CardPaymentsState()

    data class RedirectAuth(val authUrl: String) : CardPaymentsState()

    object DateOfBirthAuthentication : CardPaymentsState()

    object Pending : CardPaymentsState()

    /**
     * isRecoverable defaults to false, so an Error built with only a message is non-recoverable.
     */
    data class Error(val message: String, val isRecoverable: Boolean = false) : CardPaymentsState()
}
