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
 * Each constructor fixes the mode: the SystemBars one sets e to 0, the Context one sets 1.
 */
public final class FlagRunnable implements Runnable {
    public final int e;
    public final boolean f;
    public final Object g;
    public final Object h;

    public FlagRunnable(SystemBars systemBars, String str, boolean z) {
        this.e = 0;
        this.g = systemBars;
        this.h = str;
        this.f = z;
    }

    public FlagRunnable(Context context, boolean z, TaskCompleter completer) {
        this.e = 1;
        this.g = context;
        this.f = z;
        this.h = completer;
    }

    @Override
    public final void run() {
        int allowed;
        switch (this.e) {
            case 0:
                SystemBars.c((SystemBars) this.g, (String) this.h, this.f);
                return;
            default:
                Context context = (Context) this.g;
                TaskCompleter completer = (TaskCompleter) this.h;
                try {
                    // Only a caller running as this app's own uid may change the notification
                    // delegate; anyone else just gets an error log.
                    int callingUid = Binder.getCallingUid();
                    if (callingUid == context.getApplicationInfo().uid) {
                        allowed = 1;
                    } else {
                        allowed = 0;
                    }
                    if (allowed != 0) {
                        // The flag is saved before the delegate changes, so it is set even on the
                        // early returns below.
                        SharedPreferences.Editor edit = PreferenceStore.getPreferences(context).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        // True enables the delegate. False clears it only when
                        // com.google.android.gms holds it, leaving any other delegate alone.
                        if (this.f) {
                            NotificationDelegates.enableDelegate(notificationManager);
                            return;
                        }
                        String notificationDelegate = notificationManager.getNotificationDelegate();
                        if ("com.google.android.gms".equals(notificationDelegate)) {
                            NotificationDelegates.clearDelegate(notificationManager);
                            return;
                        }
                        return;
                    }
                    Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                } finally {
                    // The completer always gets null, including when the uid check fails or a step
                    // throws.
                    completer.complete(null);
                }
        }
    }
}
