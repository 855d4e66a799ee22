/*
 * Wraps a binder for the client telemetry interface, forwarding every argument to InterfaceProxy.
 */
package telemetry;

import android.os.IBinder;

import binder.InterfaceProxy;

public final class TelemetryProxy extends InterfaceProxy {
    public TelemetryProxy(IBinder binder, String descriptor, int kind) {
        super(binder, descriptor, kind);
    }
}
