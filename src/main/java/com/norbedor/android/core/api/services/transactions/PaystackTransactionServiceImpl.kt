/*
 * Adapts the transaction API and the event channel to the PaystackTransactionService interface.
 * The two lookups hand the API's call for an access code or a reference to ApiRequestImpl, so
 * callers run them through the ApiRequest interface. The event listener waits on the channel named
 * by the transaction reference for the charge-settled event. It decodes that event's payload with
 * the shared apiJson configuration before passing it to the listener.
 */
package com.norbedor.android.core.api.services.transactions

import com.norbedor.android.core.api.ApiRequest
import com.norbedor.android.core.api.ApiRequestImpl
import com.norbedor.android.core.api.apiJson
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.core.api.models.ChargeResponse
import com.norbedor.android.core.api.models.PaymentChannel
import com.norbedor.android.core.events.EventsComponent

// The event the API publishes on a transaction's channel when its charge settles.
internal const val CHARGE_SETTLED_EVENT = "charge.settled"

internal class PaystackTransactionServiceImpl(
    private val api: TransactionApi,
    private val events: EventsComponent,
) : PaystackTransactionService {

    override fun verifyAccessCode(accessCode: String): ApiRequest<AccessCodeData> =
        ApiRequestImpl(api.verifyAccessCode(accessCode))

    override fun checkPendingCharge(reference: String): ApiRequest<ChargeResponse> =
        ApiRequestImpl(api.checkPendingCharge(reference))

    /**
     * The reference itself is the channel name, so each transaction listens on its own channel.
     * The raw string data is decoded into the TransactionEvent that the listener receives.
     */
    override fun listenForTransactionEvent(reference: String, listener: TransactionEventListener) {
        events.pusherEventManager.subscribe(
            reference,
            CHARGE_SETTLED_EVENT,
            onEvent = { data -> listener.onResult(apiJson.decodeFromString(data)) },
            onError = listener::onError
        )
    }

    /**
     * A fixed list that does not depend on the access code: card and mobile money.
     */
    override fun getSupportedPaymentChannels(): List<PaymentChannel> =
        listOf(PaymentChannel.CARD, PaymentChannel.MOBILE_MONEY)
}
