/*
 * Builds the card charge and its follow-up authentication requests against TransactionApi. Each
 * Retrofit call is wrapped in ApiRequestImpl, so nothing is sent until execute is called. The
 * charge starts from the access code, and every later step passes a reference instead. The
 * redirect result arrives as a pushed event through the events component rather than as a
 * response.
 */
package com.norbedor.android.core.api.services.cards

import com.norbedor.android.core.api.ApiRequest
import com.norbedor.android.core.api.ApiRequestImpl
import com.norbedor.android.core.api.apiJson
import com.norbedor.android.core.api.core.encryption.EncryptionManager
import com.norbedor.android.core.api.models.AddressState
import com.norbedor.android.core.api.models.CardParams
import com.norbedor.android.core.api.models.ChargeRequest
import com.norbedor.android.core.api.models.ChargeResponse
import com.norbedor.android.core.api.models.SubmitAddressRequest
import com.norbedor.android.core.api.models.SubmitBirthdayRequest
import com.norbedor.android.core.api.models.SubmitOtpRequest
import com.norbedor.android.core.api.models.SubmitPhoneRequest
import com.norbedor.android.core.api.models.SubmitPinRequest
import com.norbedor.android.core.api.services.transactions.CHARGE_SETTLED_EVENT
import com.norbedor.android.core.api.services.transactions.TransactionApi
import com.norbedor.android.core.events.EventsComponent

/**
 * Card data and PINs leave the device only encrypted with the transaction's key (publicKey).
 */
internal class CardPaymentsServiceImpl(
    private val api: TransactionApi,
    private val encryptionManager: EncryptionManager,
    private val events: EventsComponent,
) : CardPaymentsService {

    override fun charge(accessCode: String, cardParams: CardParams, publicKey: String): ApiRequest<ChargeResponse> {
        // The fields are joined with "*" in this order and encrypted as one string, so
        // 1234567890123456, 123, 12, 30 gives "1234567890123456*123*12*30".
        val cardData = with(cardParams) { listOf(cardNumber, cvv, expiryMonth, expiryYear).joinToString("*") }
        return ApiRequestImpl(api.charge(ChargeRequest(accessCode, encryptionManager.encrypt(publicKey, cardData))))
    }

    override fun authenticateWithOtp(reference: String, otp: String): ApiRequest<ChargeResponse> =
        ApiRequestImpl(api.submitOtp(SubmitOtpRequest(reference, otp)))

    /**
     * The parts go out as one year-month-day string with no padding or checks, so 1990, 07, 05
     * gives "1990-07-05" and callers must pass the digits as they should appear.
     */
    override fun authenticateWithBirthday(
        reference: String,
        birthday: String,
        birthdayMonth: String,
        birthdayYear: String
    ): ApiRequest<ChargeResponse> =
        ApiRequestImpl(api.submitBirthday(SubmitBirthdayRequest(reference, "$birthdayYear-$birthdayMonth-$birthday")))

    override fun authenticateWithAddress(
        reference: String,
        addressLine: String,
        city: String,
        addressState: String,
        zipCode: String
    ): ApiRequest<ChargeResponse> =
        ApiRequestImpl(api.submitAddress(SubmitAddressRequest(reference, addressLine, city, addressState, zipCode)))

    /**
     * Only the card data and the PIN are encrypted; OTP, birthday, address and phone go in plain
     * request bodies.
     */
    override fun authenticateWithPin(reference: String, pin: String, publicKey: String): ApiRequest<ChargeResponse> =
        ApiRequestImpl(api.submitPin(SubmitPinRequest(reference, encryptionManager.encrypt(publicKey, pin))))

    /**
     * SubmitPhoneRequest takes phone first and reference second, the reverse of this method's
     * parameters.
     */
    override fun authenticateWithPhone(reference: String, phone: String): ApiRequest<ChargeResponse> =
        ApiRequestImpl(api.submitPhone(SubmitPhoneRequest(phone, reference)))

    override fun getAddressStateList(countryCode: String): ApiRequest<List<AddressState>> =
        ApiRequestImpl(api.getAvsStates(countryCode))

    override fun listenFor3dsResult(reference: String, authResultListener: RedirectAuthResultListener) {
        // Subscribes under the reference for CHARGE_SETTLED_EVENT, and each payload string is
        // decoded as RedirectAuthResponse before it reaches the listener.
        events.pusherEventManager.subscribe(
            reference,
            CHARGE_SETTLED_EVENT,
            onEvent = { data -> authResultListener.onResult(apiJson.decodeFromString(data)) },
            onError = authResultListener::onError
        )
    }
}
