/*
 * Receives live transaction events for a reference, or a Throwable if listening fails.
 */
package com.norbedor.android.core.api.services.transactions;

import com.norbedor.android.core.api.models.TransactionEvent;

public interface TransactionEventListener {
    void onResult(TransactionEvent event);
    void onError(Throwable t);
}
