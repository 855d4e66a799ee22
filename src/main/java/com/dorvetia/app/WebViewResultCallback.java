package com.dorvetia.app;

import android.webkit.WebView;

import r7.f_2;

public final class WebViewResultCallback implements y4.j, f_2 {
    public final com.dorvetia.app.MainActivity activity;
    public final WebView webView;

    public WebViewResultCallback(com.dorvetia.app.MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a String or null. Any other type throws ClassCastException.
        com.dorvetia.app.MainActivity.sendPushRegistration(webView, activity, (String) result);
    }
}
