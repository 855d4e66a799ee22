package com.dorvetia.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Tiny ValueCallback adapter that forwards the captured object plus the
 * result to a MainActivity handler chosen by kind.
 */
public final class ValueReceiver implements ValueCallback {
    public final Object value;
    public final com.dorvetia.app.MainActivity activity;
    public final int kind;

    public ValueReceiver(
            com.dorvetia.app.MainActivity activity,
            Object value,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onReceiveValue(Object result) {
        // Kind 0 needs value to be a String and any other kind needs a WebView. The result is cast
        // to String in both cases.
        if (kind == 0) {
            activity.updateShellStateFromPage((String) value, (String) result);
        } else {
            com.dorvetia.app.MainActivity.handleBackResult((WebView) value, activity, (String) result);
        }
    }
}
