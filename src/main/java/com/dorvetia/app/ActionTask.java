package com.dorvetia.app;

import android.view.View;

public final class ActionTask implements Runnable {
    public final Object target;
    public final int kind;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // The target type follows the kind: NetworkRecoveryCallback for 0, NativeDownloadBridge for
        // 1, and a View for any other value.
        if (kind == 0) {

            NetworkRecoveryCallback.runLostCallback((NetworkRecoveryCallback) target);
        } else if (kind == 1) {

            ((MainActivity.NativeDownloadBridge) target).fail(null);
        } else {

            ((View) target).animate().scaleX(1f).scaleY(1f).setDuration(85).start();
        }
    }
}
