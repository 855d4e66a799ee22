/*
 * Client for the notification telemetry service built on a_2. The constructor forwards every
 * argument unchanged. The overrides return fixed values: an integer, the interface descriptor, the
 * start action string and the shared telemetry feature set. c turns a service binder into a typed
 * interface.
 */
package telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectedListener;
import api.FailedListener;
import apifeatures.FeatureSets;
import app.compat2.ApiFeature;
import settings.ConnectionSettings;

import com.google.android.gms.common.internal.a_2;

public final class NotificationTelemetryClient extends a_2 {
    public NotificationTelemetryClient(Context context, Looper looper, int serviceId, ConnectionSettings client, ConnectedListener connected, FailedListener failed, int conf) {
        super(context, looper, serviceId, client, connected, failed, conf);
    }

    @Override
    public final int a() {
        return 253600000;
    }

    @Override
    public final IInterface c(IBinder proxy) {
        if (proxy == null) {
            return null;
        }
        // queryLocalInterface yields an object only when the service lives in this process.
        // Otherwise the binder is wrapped in a new NotificationTelemetryProxy with the same
        // descriptor.
        IInterface result = proxy.queryLocalInterface("com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
        if (result instanceof NotificationTelemetryProxy) {
            return (NotificationTelemetryProxy) result;
        } else {
            return new NotificationTelemetryProxy(proxy, "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService", 1);
        }
    }

    @Override
    public final ApiFeature[] f() {
        return FeatureSets.telemetryFeatures;
    }

    /**
     * Same descriptor string that c passes to queryLocalInterface and to the proxy.
     */
    @Override
    public final String k() {
        return "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService";
    }

    @Override
    public final String l() {
        return "com.google.android.gms.common.telemetry.notification.service.START";
    }

    @Override
    public final boolean m() {
        return true;
    }
}
