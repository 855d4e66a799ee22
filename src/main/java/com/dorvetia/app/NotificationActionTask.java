package com.dorvetia.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Handles a notification action, cancels the notification, then finishes
 * the async broadcast result and shuts down the executor.
 */
public final class NotificationActionTask implements Runnable {
    public final String replyText;
    public final long conversationId;
    public final String action;
    public final int notificationId;
    public final Context context;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final ExecutorService executor;

    public NotificationActionTask(
            long conversationId,
            String action,
            String replyText,
            int notificationId,
            Context context,
            BroadcastReceiver.PendingResult pendingResult,
            ExecutorService executor) {
        this.conversationId = conversationId;
        this.action = action;
        this.replyText = replyText;
        this.notificationId = notificationId;
        this.context = context;
        this.pendingResult = pendingResult;
        this.executor = executor;
    }

    @Override
    public void run() {
        // A conversationId of zero or less skips the action and only cancels the notification.
        if (conversationId > 0L) {
            try {
                boolean isChatReply = "com.dorvetia.app.CHAT_REPLY".equals(action);
                // Chat replies with empty text are skipped. Other actions run whatever replyText
                // holds.
                if (!isChatReply || !replyText.isEmpty()) {
                    ANMNotificationActionReceiver.sendChatAction(conversationId, action, replyText);
                }
            } catch (Throwable ignored) {
                // A failed action skips the cancel but still releases the broadcast.
                pendingResult.finish();
                executor.shutdown();
                return;
            }
        }
        // A notificationId of zero means there is no notification to cancel.
        if (notificationId != 0) {
            try {
                NotificationManager nm =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(notificationId);
                }
            } catch (Throwable ignored) {
                // Never crash the receiver.
            }
        }
        // Every path must call finish exactly once, or the broadcast result stays held. The
        // executor is shut down afterwards and takes no new tasks.
        pendingResult.finish();
        executor.shutdown();
    }
}
