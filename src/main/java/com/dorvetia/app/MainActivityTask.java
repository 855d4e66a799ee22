package com.dorvetia.app;

public final class MainActivityTask implements java.lang.Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainActivityTask(
            MainActivity activity,
            int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kinds 0 to 2 pick a specific step. Kind 3 and any unknown value run the update check.
        switch (kind) {
            case 0:

                MainActivity.hideSidebarLayer(activity);
                break;
            case 1:

                MainActivity.startupRetryRunnable(activity);
                break;
            case 2:

                MainActivity.proceedToWebView(activity);
                break;
            default:

                MainActivity.checkUpdate(activity);
                break;
        }
    }
}
