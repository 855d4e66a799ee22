/*
 * Runnable that carries one of two deferred jobs, picked by kind. Kind 0 passes its string and
 * flag on to SystemBars.c. Kind 1 sets the notification delegate for the app's own context, but
 * only when the Binder caller's UID matches the app's UID; any other caller just gets an error
 * logged. In kind 1 the completer receives null in a finally block, so it is completed on every
 * path, exceptions included.
 */
package ca;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import compat.NotificationDelegates;
import storage.PreferenceStore;
import tasks.TaskCompleter;

/**
 * Each constructor fixes the kind: the SystemBars one sets it to 0, the Context one to 1.
 */
public final class FlagRunnable implements Runnable {
    public final int kind;
    public final boolean flag;
    /**
     * Holds a SystemBars for kind 0 and a Context for kind 1; run casts it by kind.
     */
    public final Object target;
    /**
     * Holds the String for kind 0 and the TaskCompleter for kind 1.
     */
    public final Object argument;

    public FlagRunnable(SystemBars systemBars, String value, boolean flag) {
        this.kind = 0;
        this.target = systemBars;
        this.argument = value;
        this.flag = flag;
    }

    public FlagRunnable(Context context, boolean flag, TaskCompleter completer) {
        this.kind = 1;
        this.target = context;
        this.flag = flag;
        this.argument = completer;
    }

    @Override
    public final void run() {
        int allowed;
        switch (this.kind) {
            case 0:
                SystemBars.c((SystemBars) this.target, (String) this.argument, this.flag);
                return;
            default:
                Context context = (Context) this.target;
                TaskCompleter completer = (TaskCompleter) this.argument;
                try {
                    // Outside a binder transaction this returns this process's own UID, so a local
                    // call passes the check.
                    int callingUid = Binder.getCallingUid();
                    if (callingUid == context.getApplicationInfo().uid) {
                        allowed = 1;
                    } else {
                        allowed = 0;
                    }
                    if (allowed != 0) {
                        SharedPreferences.Editor edit = PreferenceStore.getPreferences(context).edit();
                        // The marker is written before the delegate call, so it is stored even if
                        // that call then throws.
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        if (this.flag) {
                            NotificationDelegates.enableDelegate(notificationManager);
                            return;
                        }
                        String notificationDelegate = notificationManager.getNotificationDelegate();
                        // With flag false, the delegate is cleared only when it is currently the
                        // Play services package; any other delegate is left as it is.
                        if ("com.google.android.gms".equals(notificationDelegate)) {
                            NotificationDelegates.clearDelegate(notificationManager);
                            return;
                        }
                        return;
                    }
                    Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                } finally {
                    // Runs even after the early returns and the log path, so a waiter on the
                    // completer is never left hanging.
                    completer.complete(null);
                }
        }
    }
}
