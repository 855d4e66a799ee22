package ca;

import android.webkit.ValueCallback;

import com.getcapacitor.PluginCall;

/**
 * Adapts a WebView string result to one of two targets, chosen by kind.
 */
public final class StringResultCallback implements ValueCallback {
    public final int kind;
    public final Object target;

    public StringResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // With kind 0, target must be a PluginCall; any other kind needs a SystemBars, or the cast
        // throws.
        switch (this.kind) {
            case 0:
                CapacitorCookies.c((PluginCall) this.target, (String) obj);
                return;
            default:
                SystemBars.j((SystemBars) this.target, (String) obj);
                return;
        }
    }
}
