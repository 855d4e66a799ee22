/*
 * Runnable that applies a script string to a WebView through MainActivity according to kind. Kind
 * 0 downloads a blob with the script as its source and null for the last two arguments. Kind 1
 * runs executeAppLinkScript. Any other kind runs launchLinkInWebView.
 */
package com.dorvetia.app;

import android.webkit.WebView;

public final class WebViewTask implements Runnable {
    public final MainActivity activity;
    public final String script;
    public final WebView webView;
    public final int kind;

    /**
     * Sets kind 2, so run takes the launchLinkInWebView branch; note its argument order differs
     * from the four-argument constructor.
     */
    public WebViewTask(
            WebView webView,
            MainActivity activity,
            String script) {
        this.kind = 2;
        this.activity = activity;
        this.webView = webView;
        this.script = script;
    }

    public WebViewTask(
            MainActivity activity,
            String script,
            WebView webView,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.script = script;
        this.webView = webView;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:

                activity.downloadWebViewBlob(webView, script, null, null);
                break;
            case 1:

                MainActivity.executeAppLinkScript(webView, activity, script);
                break;
            default:

                MainActivity.launchLinkInWebView(webView, activity, script);
                break;
        }
    }
}
