package com.dorvetia.app;

import android.os.CancellationSignal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.credentials.CredentialManager;

/**
 * Object exposed to page JavaScript for native Google sign-in.
 */
public final class GoogleSignInBridge {
    public final com.dorvetia.app.MainActivity activity;
    public final WebView webView;
    public boolean signInInProgress = false;
    public final CredentialManager tokenCache;
    public CancellationSignal cancellationSignal = null;

    public GoogleSignInBridge(
            com.dorvetia.app.MainActivity activity,
            WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.tokenCache = CredentialManager.create(activity);
    }

    /**
     * JavaScript calls arrive on a WebView background thread, so the sign-in work is moved to the
     * UI thread.
     */
    @JavascriptInterface
    public void signIn(String clientId, String nonce, String context, String state) {
        activity.runOnUiThread(new GoogleAuthTask(this, clientId, nonce, context, state, 0));
    }

    /**
     * The error reaches the page through JsEvalTask kind 1. A null message becomes a generic text.
     */
    public final void reportError(String message) {
        activity.runOnUiThread(new JsEvalTask(1, this, message));
    }
}
