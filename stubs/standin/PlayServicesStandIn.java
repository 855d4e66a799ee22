package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: Google Play services' registration service (package com.google.android.gms), which the
 * Firebase library's Rpc binds with action com.google.android.c2dm.intent.REGISTER and asks for a
 * messaging token over a Messenger. Each request signed with the auth token that Firebase
 * Installations gave its installation id gets a new token, as the service would give.
 */
public final class PlayServicesStandIn extends Handler {
    private static final String PACKAGE = "com.google.android.gms";
    /** The tokens given, newest last. */
    public static final List<String> tokens = new CopyOnWriteArrayList<>();

    private PlayServicesStandIn() {
        super(Looper.getMainLooper());
    }

    /** Puts Play services on the Robolectric device, as a phone has it installed, with its service bound to REGISTER. */
    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // The version this client library is built for; from 12000000 the Rpc binds the service.
        info.versionCode = app.getResources().getInteger(com.google.android.gms.common.R.integer.google_play_services_version);
        // It holds the permission to hand messages to the app, which the library checks it for.
        info.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PlayServicesStandIn.class.getName()),
                new Messenger(new PlayServicesStandIn()).getBinder());
    }

    @Override
    public void handleMessage(Message msg) {
        Message reply = Message.obtain(null, msg.what, msg.arg1, 0);
        if (msg.what != 1) {
            // Only what=1 (a request with an answer) is served here.
            reply.getData().putBoolean("unsupported", true);
        } else {
            Bundle request = msg.getData().getBundle("data");
            String appid = request.getString("appid");
            String auth = request.getString("Goog-Firebase-Installations-Auth");
            Bundle answer = new Bundle();
            if (appid != null && auth != null && InstallationsStandIn.authTokens.getOrDefault(appid, Set.of()).contains(auth) && request.getString("sender") != null) {
                String token = appid + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                answer.putString("registration_id", token);
            } else {
                answer.putString("error", "AUTHENTICATION_FAILED");
            }
            reply.getData().putBundle("data", answer);
        }
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            // The caller has gone; its Rpc times out on its own.
        }
    }
}
