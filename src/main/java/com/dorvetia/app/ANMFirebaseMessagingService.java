package com.dorvetia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import push.PushState;

/**
 * Builds chat and shop notifications from incoming push messages.
 */
public final class ANMFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Maps null to "", so later checks can call isEmpty and startsWith directly.
     */
    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    @Override
    public final void onNewToken(String token) {
        // Only stores the token under anm_push/latest_token. apply() writes it asynchronously.
        getSharedPreferences("anm_push", Context.MODE_PRIVATE).edit().putString("latest_token", token).apply();
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        java.util.Map<String, String> data = new HashMap<>(remoteMessage.getData());
        // A message without a data payload shows nothing.
        if (data.isEmpty()) return;

        String type = trimOrEmpty(data.get("type"));
        long conversationId = 0;
        // A missing or non-numeric conversation_id leaves 0. That turns off both the on-screen
        // check and the chat actions.
        try { conversationId = Long.parseLong(trimOrEmpty(data.get("conversation_id"))); } catch (Throwable ignored) {}
        // No chat notification is shown for the conversation the user is viewing.
        if ("chat".equals(type) && PushState.appInForeground && conversationId > 0 && PushState.activeConversationId == conversationId) {
            return;
        }

        String title = trimOrEmpty(data.get("title"));
        String body = trimOrEmpty(data.get("body"));
        String targetUrl = trimOrEmpty(data.get("target_url"));
        if (!targetUrl.startsWith("https://shophub.example/")) {
            targetUrl = (targetUrl.startsWith("/") && !targetUrl.startsWith("//")) ? "https://shophub.example" + targetUrl : "https://shophub.example/";
        }
        if (title.isEmpty()) title = "ShopHub";
        if (body.isEmpty()) body = "You have a new update.";

        String channelId = "chat".equals(type) ? "anm_messages" : "anm_shop_updates";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The channel is created only if absent, so the name, importance and description here
            // apply only on first creation.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                boolean messages = "anm_messages".equals(channelId);
                NotificationChannel channel = new NotificationChannel(channelId, messages ? "Messages" : "Shop updates", messages ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(messages ? "Unread ShopHub chat messages" : "Products and location updates from shops you follow");
                manager.createNotificationChannel(channel);
            }
        }

        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl), this, MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same url, message_id and product_id give the same ID, so a repeated push replaces
        // its notification.
        int notificationId = Math.abs((targetUrl + "|" + trimOrEmpty(data.get("message_id")) + "|" + trimOrEmpty(data.get("product_id"))).hashCode());
        // The request code keeps each notification's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT doesn't overwrite another notification's URL.
        PendingIntent appPending = PendingIntent.getActivity(this, notificationId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_anm_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(appPending)
                .setPriority("chat".equals(type) ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setCategory("chat".equals(type) ? NotificationCompat.CATEGORY_MESSAGE : NotificationCompat.CATEGORY_SOCIAL)
                .setColor(Color.rgb(15, 143, 98));

        if ("chat".equals(type) && conversationId > 0) {
            Intent readIntent = new Intent(this, ANMNotificationActionReceiver.class);
            readIntent.setAction("com.dorvetia.app.CHAT_READ");
            readIntent.putExtra("conversation_id", conversationId);
            readIntent.putExtra("notification_id", notificationId);
            // The offsets of 100000 and 200000 keep the read, reply and open intents of one
            // notification apart.
            PendingIntent readPending = PendingIntent.getBroadcast(this, notificationId + 100000, readIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Inline replies need a mutable PendingIntent on Android 12 and later.
            int replyFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                replyFlags |= PendingIntent.FLAG_MUTABLE;
            }
            Intent replyIntent = new Intent(this, ANMNotificationActionReceiver.class);
            replyIntent.setAction("com.dorvetia.app.CHAT_REPLY");
            replyIntent.putExtra("conversation_id", conversationId);
            replyIntent.putExtra("notification_id", notificationId);
            PendingIntent replyPending = PendingIntent.getBroadcast(this, notificationId + 200000, replyIntent, replyFlags);
            RemoteInput remoteInput = new RemoteInput.Builder("anm_inline_reply")
                    .setLabel("Reply")
                    .build();

            NotificationCompat.Action reply = new NotificationCompat.Action.Builder(0, "Reply", replyPending)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build();
            NotificationCompat.Action markRead = new NotificationCompat.Action.Builder(0, "Mark read", readPending).build();
            builder.addAction(reply).addAction(markRead);
        }

        NotificationManager manager = getSystemService(NotificationManager.class);
        // The receiver reuses notificationId to cancel or replace this notification.
        if (manager != null) manager.notify(notificationId, builder.build());
    }
}
