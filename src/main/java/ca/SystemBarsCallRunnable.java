package ca;

import com.getcapacitor.PluginCall;

public final class SystemBarsCallRunnable implements Runnable {
    public final int e;
    public final PluginCall h;
    public final SystemBars f;
    public final String g;

    /**
     * The mode comes last in the arguments, unlike the field order.
     */
    public SystemBarsCallRunnable(SystemBars systemBars, String str, PluginCall pluginCall, int i) {
        this.e = i;
        this.f = systemBars;
        this.g = str;
        this.h = pluginCall;
    }

    @Override
    public final void run() {
        // Both branches pass the same string and call; e of 0 picks SystemBars.i, anything else
        // SystemBars.f.
        switch (this.e) {
            case 0:
                String str = this.g;
                PluginCall pluginCall = this.h;
                SystemBars.i(this.f, str, pluginCall);
                return;
            default:
                String str2 = this.g;
                PluginCall pluginCall2 = this.h;
                SystemBars.f(this.f, str2, pluginCall2);
                return;
        }
    }
}
