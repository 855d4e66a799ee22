/*
 * Turns the services' callback APIs into suspend functions returning Result. Every path ends in
 * suspendCancellableCoroutine. Request-style calls go through the private await extension, which
 * executes the ApiRequest and resumes with the response or the PaystackError. The one-shot
 * listeners for the settled-charge event and the 3DS result are bridged the same way. All resumes
 * go through resumeOnce, which ignores a callback arriving after the coroutine was resumed or
 * cancelled. The two card calls that need the encryption key build their request inside
 * runCatching, so a throw while building becomes a failure before any request runs.
 */
package com.norbedor.android.ui.data

import com.norbedor.android.core.api.ApiRequest
import com.norbedor.android.core.api.ApiRequestCallback
import com.norbedor.android.core.api.ApiRequestImpl
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.AddressState
import com.norbedor.android.core.api.models.CardParams
import com.norbedor.android.core.api.models.ChargeResponse
import com.norbedor.android.core.api.models.MobileMoneyChargeRequest
import com.norbedor.android.core.api.models.PaymentChannel
import com.norbedor.android.core.api.models.PaystackError
import com.norbedor.android.core.api.models.RedirectAuthResponse
import com.norbedor.android.core.api.models.TransactionEvent
import com.norbedor.android.core.api.services.cards.CardPaymentsService
import com.norbedor.android.core.api.services.cards.RedirectAuthResultListener
import com.norbedor.android.core.api.services.transactions.PaystackTransactionService
import com.norbedor.android.core.api.services.transactions.TransactionApi
import com.norbedor.android.core.api.services.transactions.TransactionEventListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The services as suspend calls for the view models. Failures, including a key or cipher error
 * while a request is built, come back as Result.failure.
 */
class TransactionRepository internal constructor(
    private val api: TransactionApi,
    private val transactionService: PaystackTransactionService,
    private val cardService: CardPaymentsService,
) {
    /**
     * Read from the service on every access. With PaystackTransactionServiceImpl this is card and
     * mobile money.
     */
    val supportedPaymentChannels: List<PaymentChannel>
        get() = transactionService.supportedPaymentChannels

    suspend fun verifyAccessCode(accessCode: String): Result<AccessCodeData> =
        transactionService.verifyAccessCode(accessCode).await()

    /**
     * The reference is whatever the caller passes. CardPaymentViewModel passes the access code.
     */
    suspend fun checkPendingCharge(reference: String): Result<ChargeResponse> =
        transactionService.checkPendingCharge(reference).await()

    /**
     * Worked example: if cardService.charge throws while building the request, runCatching holds
     * the exception and fold returns Result.failure without awaiting anything. Otherwise the built
     * request is awaited. The access code and the encryption key both come from the verified
     * AccessCodeData.
     */
    suspend fun chargeCard(accessData: AccessCodeData, cardParams: CardParams): Result<ChargeResponse> =
        runCatching { cardService.charge(accessData.accessCode, cardParams, accessData.encryptionKey) }
            .fold({ it.await() }, { Result.failure(it) })

    suspend fun authenticateWithPin(accessData: AccessCodeData, pin: String): Result<ChargeResponse> =
        runCatching { cardService.authenticateWithPin(accessData.accessCode, pin, accessData.encryptionKey) }
            .fold({ it.await() }, { Result.failure(it) })

    /**
     * The OTP, phone, birthday and address steps take only the charge reference and are not
     * wrapped in runCatching. An exception thrown while building one of them reaches the caller
     * directly rather than as Result.failure.
     */
    suspend fun authenticateWithOtp(reference: String, otp: String) =
        cardService.authenticateWithOtp(reference, otp).await()

    suspend fun authenticateWithPhone(reference: String, phone: String) =
        cardService.authenticateWithPhone(reference, phone).await()

    suspend fun authenticateWithBirthday(reference: String, day: String, month: String, year: String) =
        cardService.authenticateWithBirthday(reference, day, month, year).await()

    /**
     * state is a state code; AddressFormViewModel passes the selected AddressState's code.
     */
    suspend fun authenticateWithAddress(reference: String, address: String, city: String, state: String, zipCode: String) =
        cardService.authenticateWithAddress(reference, address, city, state, zipCode).await()

    suspend fun getAddressStateList(countryCode: String): Result<List<AddressState>> =
        cardService.getAddressStateList(countryCode).await()

    // A null phone asks for the provider's paybill details instead of a prompt on the phone.
    suspend fun chargeMobileMoney(accessCode: String, provider: String, phone: String?): Result<ChargeResponse> =
        ApiRequestImpl(api.chargeMobileMoney(MobileMoneyChargeRequest(accessCode, provider, phone))).await()

    /**
     * Suspends until the reference's channel delivers the settled event or the connection reports
     * an error. PusherEventManager disconnects after either one. Cancelling this coroutine does
     * not close that connection. It stays open until an event or error arrives, and resumeOnce
     * then ignores that callback.
     */
    suspend fun awaitTransactionEvent(reference: String): Result<TransactionEvent> =
        suspendCancellableCoroutine { cont ->
            transactionService.listenForTransactionEvent(reference, object : TransactionEventListener {
                override fun onResult(event: TransactionEvent) = cont.resumeOnce(Result.success(event))
                override fun onError(t: Throwable) = cont.resumeOnce(Result.failure(t))
            })
        }

    /**
     * The same bridge for the 3DS outcome. Which channel and event it waits on is decided inside
     * cardService.listenFor3dsResult.
     */
    suspend fun await3dsResult(reference: String): Result<RedirectAuthResponse> =
        suspendCancellableCoroutine { cont ->
            cardService.listenFor3dsResult(reference, object : RedirectAuthResultListener {
                override fun onResult(redirectAuthResponse: RedirectAuthResponse) =
                    cont.resumeOnce(Result.success(redirectAuthResponse))
                override fun onError(t: Throwable) = cont.resumeOnce(Result.failure(t))
            })
        }

    /**
     * Generic bridge from execute's callbacks to a Result. The PaystackError itself becomes the
     * failure, so its message is what CardPaymentViewModel shows on its error screen.
     */
    private suspend fun <T> ApiRequest<T>.await(): Result<T> = suspendCancellableCoroutine { cont ->
        execute(object : ApiRequestCallback<T> {
            override fun onError(error: PaystackError) = cont.resumeOnce(Result.failure(error))
            override fun onSuccess(response: T) = cont.resumeOnce(Result.success(response))
        })
    }

    // A wait given up (the screen left) must not be resumed later by a late callback.
    private fun <T> CancellableContinuation<T>.resumeOnce(value: T) {
        // isActive is false once the continuation has been resumed or cancelled. This check turns
        // a second resume into a no-op instead of the IllegalStateException that resume would
        // throw.
        if (isActive) resume(value)
    }
}
