package com.dorvetia.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Tiny ValueCallback adapter that forwards the captured object plus the
 * result to a MainActivity handler chosen by kind.
 */
public final class ValueReceiver implements ValueCallback<String> {
    public final Object value;
    public final MainActivity activity;
    public final int kind;

    public ValueReceiver(
            MainActivity activity,
            Object value,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onReceiveValue(String result) {
        // Kind 0 needs value to be a String and any other kind needs a WebView.
        if (kind == 0) {
            activity.updateShellStateFromPage((String) value, result);
        } else {
            MainActivity.handleBackResult((WebView) value, activity, result);
        }
    }
}
