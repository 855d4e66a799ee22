/*
 * Wraps a binder for the notification telemetry interface, forwarding every argument unchanged to
 * InterfaceProxy.
 */
package telemetry;

import android.os.IBinder;

import binder.InterfaceProxy;

public final class NotificationTelemetryProxy extends InterfaceProxy {
    public NotificationTelemetryProxy(IBinder binder, String descriptor, int kind) {
        super(binder, descriptor, kind);
    }
}
