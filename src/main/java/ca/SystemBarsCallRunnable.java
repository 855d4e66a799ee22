package ca;

import com.getcapacitor.PluginCall;

public final class SystemBarsCallRunnable implements Runnable {
    public final int kind;
    public final PluginCall call;
    public final SystemBars systemBars;
    public final String value;

    /**
     * The kind comes last in the arguments, unlike the field order.
     */
    public SystemBarsCallRunnable(SystemBars systemBars, String value, PluginCall call, int kind) {
        this.kind = kind;
        this.systemBars = systemBars;
        this.value = value;
        this.call = call;
    }

    @Override
    public final void run() {
        // Both branches pass the same string and call; kind 0 picks SystemBars.i, anything else
        // SystemBars.f.
        switch (this.kind) {
            case 0:
                SystemBars.i(this.systemBars, this.value, this.call);
                return;
            default:
                SystemBars.f(this.systemBars, this.value, this.call);
                return;
        }
    }
}
