/*
 * Transaction-level operations: verify an access code, query a pending charge by reference,
 * subscribe to live events for a reference, and list the supported payment channels.
 */
package com.norbedor.android.core.api.services.transactions;

import com.norbedor.android.core.api.ApiRequest;
import com.norbedor.android.core.api.models.AccessCodeData;
import com.norbedor.android.core.api.models.ChargeResponse;
import com.norbedor.android.core.api.models.PaymentChannel;

import java.util.List;

public interface PaystackTransactionService {
    ApiRequest<AccessCodeData> verifyAccessCode(String accessCode);
    ApiRequest<ChargeResponse> checkPendingCharge(String reference);
    void listenForTransactionEvent(String reference, TransactionEventListener listener);
    /**
     * Unlike the other methods, this one returns its list directly, with no request or listener.
     */
    List<PaymentChannel> getSupportedPaymentChannels();
}
