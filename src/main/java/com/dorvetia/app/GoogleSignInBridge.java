/*
 * Exposes signIn to page JavaScript, which runs on a WebView background thread, and moves the work
 * onto the UI thread as a GoogleAuthTask carrying role, token, nonce and endpoint. reportError
 * likewise posts a JsEvalTask kind 1 that passes the message to the page's error hook on the
 * captured WebView.
 */
package com.dorvetia.app;

import android.os.CancellationSignal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.credentials.CredentialManager;

public final class GoogleSignInBridge {
    public final MainActivity activity;
    public final WebView webView;
    public boolean signInInProgress = false;
    public final CredentialManager credentialManager;
    public CancellationSignal cancellationSignal = null;

    public GoogleSignInBridge(
            MainActivity activity,
            WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.credentialManager = CredentialManager.create(activity);
    }

    @JavascriptInterface
    public void signIn(String role, String token, String nonce, String endpoint) {
        activity.runOnUiThread(new GoogleAuthTask(this, role, token, nonce, endpoint, 0));
    }

    public final void reportError(String message) {
        activity.runOnUiThread(new JsEvalTask(1, this, message));
    }
}
