/*
 * Asynchronous request: execute starts the work and reports through the given callback.
 */
package com.norbedor.android.core.api;

public interface ApiRequest<T> {
    void execute(ApiRequestCallback<T> callback);
}
