/*
 * Assembles the one TransactionRepository the UI uses. A single transaction API instance is shared
 * by the repository, the transaction service and the card service. Both services get the events
 * component for their realtime listeners.
 */
package com.norbedor.android.ui.data

import com.norbedor.android.core.api.core.encryption.EncryptionManagerImpl
import com.norbedor.android.core.api.createTransactionApi
import com.norbedor.android.core.api.services.cards.CardPaymentsServiceImpl
import com.norbedor.android.core.api.services.transactions.PaystackTransactionServiceImpl
import com.norbedor.android.core.events.EventComponentKt.eventsComponent

object DataComponent {
    // Built on first use, after the app has configured Paystack.
    val transactionRepository: TransactionRepository by lazy {
        val api = createTransactionApi()
        TransactionRepository(
            api = api,
            transactionService = PaystackTransactionServiceImpl(api, eventsComponent()),
            cardService = CardPaymentsServiceImpl(api, EncryptionManagerImpl(), eventsComponent()),
        )
    }
}

/**
 * Returns the same DataComponent object on every call.
 */
fun dataComponent() = DataComponent
