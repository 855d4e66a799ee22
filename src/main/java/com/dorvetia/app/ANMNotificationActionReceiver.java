/*
 * Handles the Reply and Mark read buttons of chat notifications. onReceive reads the conversation
 * id, notification id and any inline reply, then hands the network call to a one-thread executor
 * while goAsync keeps the broadcast open. sendChatAction posts a form to the app host with the
 * WebView's session cookies. On success the notification is cancelled; on any exception it is
 * replaced by one asking the user to open the app.
 */
package com.dorvetia.app;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ANMNotificationActionReceiver extends BroadcastReceiver {
    public static final int NO_FLAGS = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // goAsync lets the broadcast outlive onReceive until finish is called in the task's
        // finally; the HTTP call runs after onReceive has already returned.
        PendingResult pending = goAsync();
        Context appContext = context.getApplicationContext();
        String action = intent.getAction();
        // Missing extras default to 0 and are still sent as they are.
        long conversationId = intent.getLongExtra("conversation_id", 0);
        int notificationId = intent.getIntExtra("notification_id", 0);
        String reply = "";
        if ("com.dorvetia.app.CHAT_REPLY".equals(action)) {
            // getResultsFromIntent gives null when the intent carries no inline input, and the
            // reply then stays "". The read action skips this block entirely.
            Bundle remote = RemoteInput.getResultsFromIntent(intent);
            if (remote != null) {
                CharSequence input = remote.getCharSequence("anm_inline_reply");
                reply = input == null ? "" : input.toString().trim();
            }
        }
        final String replyText = reply;

        // A new executor is made for each broadcast and shut down once its single task ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sendChatAction(conversationId, action, replyText);
                    // The class-based getSystemService exists only from API 23, so on older
                    // devices a successful action leaves the notification shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        NotificationManager manager = appContext.getSystemService(NotificationManager.class);
                        if (manager != null) manager.cancel(notificationId);
                    }
                } catch (Exception error) {
                    // The failure notice reuses notificationId, so it replaces the chat
                    // notification along with its Reply and Mark read buttons.
                    NotificationManager manager = appContext.getSystemService(NotificationManager.class);
                    if (manager != null) {
                        NotificationCompat.Builder failure = new NotificationCompat.Builder(appContext, "anm_messages")
                                .setSmallIcon(R.drawable.ic_stat_anm_notification)
                                .setContentTitle("ShopHub")
                                .setContentText("Open ShopHub to send this message.")
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        manager.notify(notificationId, failure.build());
                    }
                } finally {
                    // Runs on success and on failure, so the pending broadcast is always
                    // completed.
                    pending.finish();
                    executor.shutdown();
                }
            }
        });
    }

    public static void sendChatAction(long conversationId, String action, String reply) throws IOException {
        // The session comes from the WebView cookie store for the app host; with no cookies the
        // call throws before any request, and onReceive shows the failure notice.
        String cookies = CookieManager.getInstance().getCookie("https://" + MainActivity.APP_HOST);
        if (cookies == null || cookies.trim().isEmpty()) throw new IllegalStateException("No authenticated session cookie");
        // Any action other than the reply action is sent as "read".
        String nativeAction = "com.dorvetia.app.CHAT_REPLY".equals(action) ? "reply" : "read";
        // With conversation 42 and reply "hi there", the body is
        // "action=reply&conversation_id=42&message=hi+there", because URLEncoder turns spaces into
        // "+".
        String payload = "action=" + URLEncoder.encode(nativeAction, "UTF-8")
                + "&conversation_id=" + URLEncoder.encode(String.valueOf(conversationId), "UTF-8");
        if ("reply".equals(nativeAction)) payload += "&message=" + URLEncoder.encode(reply, "UTF-8");
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        URL url = new URL("https://" + MainActivity.APP_HOST + "/ajax/native_chat_action.php");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(12000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Cookie", cookies);
        // The length is fixed up front, so the body is streamed with a Content-Length header and
        // not buffered by the connection.
        connection.setFixedLengthStreamingMode(bytes.length);
        int status;
        try {
            try (OutputStream output = connection.getOutputStream()) { output.write(bytes); }
            status = connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
        // Any status outside 200 to 299, such as 302 or 401, counts as failure and throws.
        if (status < 200 || status >= 300) throw new IllegalStateException("HTTP " + status);
    }
}
