/*
 * Callback for redirect-based authentication: a response on success, or a Throwable on failure.
 */
package com.norbedor.android.core.api.services.cards;

import com.norbedor.android.core.api.models.RedirectAuthResponse;

public interface RedirectAuthResultListener {
    void onResult(RedirectAuthResponse redirectAuthResponse);
    void onError(Throwable t);
}
