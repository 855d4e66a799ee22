/*
 * On success, passes the result string, together with the WebView captured at construction, to
 * MainActivity.queuePushRegistration.
 */
package com.dorvetia.app;

import android.webkit.WebView;

import com.google.android.gms.tasks.OnSuccessListener;

public final class WebViewResultCallback implements OnSuccessListener<String> {
    public final MainActivity activity;
    public final WebView webView;

    public WebViewResultCallback(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onSuccess(String result) {
        activity.queuePushRegistration(webView, result);
    }
}
