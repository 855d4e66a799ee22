package com.dorvetia.app;

import android.webkit.WebView;

import com.google.android.gms.tasks.OnSuccessListener;

public final class WebViewResultCallback implements OnSuccessListener {
    public final com.dorvetia.app.MainActivity activity;
    public final WebView webView;

    public WebViewResultCallback(com.dorvetia.app.MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a String or null. Any other type throws ClassCastException.
        activity.queuePushRegistration(webView, (String) result);
    }
}
