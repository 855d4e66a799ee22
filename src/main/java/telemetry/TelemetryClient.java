/*
 * Client for the client telemetry service built on a_2, keeping TelemetryOptions next to the
 * connection. The constructor fixes the integers 270 and 0 and forwards the other arguments. The
 * overrides return fixed values, including the descriptor, the start action and the shared
 * telemetry feature set, and c turns a binder into a TelemetryProxy.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import apifeatures.FeatureSets;
import app.compat2.ApiFeature;
import config.TelemetryOptions;
import listeners.ConnectionListener;
import settings.ConnectionSettings;

import com.google.android.gms.common.internal.a_2;

public final class TelemetryClient extends a_2 {
    public final TelemetryOptions options;

    public TelemetryClient(Context context, Looper looper, ConnectionSettings clientSettings, TelemetryOptions telemetryOptions, ConnectionListener connectedListener, ConnectionListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectedListener, connectionFailedListener, 0);
        this.options = telemetryOptions;
    }

    @Override
    public final int a() {
        return 203400000;
    }

    @Override
    public final IInterface c(IBinder proxy) {
        if (proxy == null) {
            return null;
        }
        // A local object is reused only if it is already a TelemetryProxy. Otherwise the binder is
        // wrapped in a new proxy with the same descriptor.
        IInterface result = proxy.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (result instanceof TelemetryProxy) {
            return (TelemetryProxy) result;
        } else {
            return new TelemetryProxy(proxy, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
        }
    }

    @Override
    public final ApiFeature[] f() {
        return FeatureSets.telemetryFeatures;
    }

    @Override
    public final Bundle h() {
        // Throws NullPointerException when options is null. Otherwise each call returns a new
        // empty Bundle, and the options add nothing to it.
        this.options.getClass();
        return new Bundle();
    }

    @Override
    public final String k() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String l() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean m() {
        return true;
    }
}
