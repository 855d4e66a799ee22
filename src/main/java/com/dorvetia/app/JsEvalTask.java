/*
 * Runnable whose two Object fields are cast according to kind. Kind 0 runs the delayed secure-flag
 * check for a client and view. Kind 1 reports a Google sign-in error to the page. Kind 2 evaluates
 * a script in a WebView. Any other kind applies the delivery secure flag for an activity and
 * string.
 */
package com.dorvetia.app;

import android.webkit.WebView;

import org.json.JSONObject;

public final class JsEvalTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public JsEvalTask(
            int kind,
            Object first,
            Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 2 constructor that stores the script in first and the WebView in second, matching the
     * casts in run.
     */
    public JsEvalTask(WebView webView, String js) {
        this.kind = 2;
        this.second = webView;
        this.first = js;
    }

    @Override
    public void run() {
        if (kind == 0) {

            AppWebViewClient.runDelayedSecureFlagCheck((AppWebViewClient) first, (WebView) second);
        } else if (kind == 1) {
            GoogleSignInBridge bridge = (GoogleSignInBridge) first;
            String message = (String) second;
            WebView webView = bridge.webView;
            if (webView != null) {
                // A null message becomes a default text, and JSONObject.quote turns it into an
                // escaped JavaScript string literal; the page hook is called only if it is
                // defined.
                String msg = message == null ? "Google sign-in failed." : message;
                webView.evaluateJavascript(
                        "window.__anmNativeGoogleError&&window.__anmNativeGoogleError(" + JSONObject.quote(msg) + ");",
                        null);
            }
        } else if (kind == 2) {

            ((WebView) second).evaluateJavascript((String) first, null);
        } else {

            ((MainActivity) first).applyDeliverySecureFlag((String) second);
        }
    }
}
