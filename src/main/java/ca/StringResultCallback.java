package ca;

import android.webkit.ValueCallback;

import com.getcapacitor.PluginCall;

/**
 * Adapts a WebView string result to one of two targets, chosen by a.
 */
public final class StringResultCallback implements ValueCallback {
    public final int a;
    public final Object b;

    public StringResultCallback(int i, Object o) {
        this.a = i;
        this.b = o;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // With a of 0, b must be a PluginCall; any other a needs a SystemBars, or the cast throws.
        switch (this.a) {
            case 0:
                CapacitorCookies.c((PluginCall) this.b, (String) obj);
                return;
            default:
                SystemBars.j((SystemBars) this.b, (String) obj);
                return;
        }
    }
}
