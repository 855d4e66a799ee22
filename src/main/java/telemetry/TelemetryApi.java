/*
 * Declares two API handles, one for client notification and one for client telemetry, plus an
 * ApiClient subclass whose constructor forwards all arguments to ApiClient.
 */
package telemetry;

import android.app.Activity;
import android.content.Context;

import api.ApiClient;
import api.ApiOptions;
import api.ApiSettings;
import api.ClientKey;
import app.tagged.TaggedHolder;
import builders.ClientBuilder;

public final class TelemetryApi extends ApiClient {
    public static final TaggedHolder clientNotificationApi;
    public static final TaggedHolder clientTelemetryApi;

    static {
        // Each handle gets its own new ClientKey and a ClientBuilder with a distinct integer, 8 or
        // 9, so the two handles never share a key or a builder instance.
        ClientKey notificationKey = new ClientKey();
        ClientBuilder notificationBuilder = new ClientBuilder(8);
        clientNotificationApi = new TaggedHolder("ClientNotification.API", notificationBuilder, notificationKey);
        ClientKey telemetryKey = new ClientKey();
        ClientBuilder telemetryBuilder = new ClientBuilder(9);
        clientTelemetryApi = new TaggedHolder("ClientTelemetry.API", telemetryBuilder, telemetryKey);
    }

    public TelemetryApi(Context context, Activity activity, TaggedHolder api, ApiOptions options, ApiSettings settings) {
        super(context, activity, api, options, settings);
    }
}
