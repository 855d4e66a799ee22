/*
 * Receives an ApiRequest's outcome: a PaystackError or the typed response.
 */
package com.norbedor.android.core.api;

import com.norbedor.android.core.api.models.PaystackError;

public interface ApiRequestCallback<T> {
    void onError(PaystackError error);
    void onSuccess(T response);
}
