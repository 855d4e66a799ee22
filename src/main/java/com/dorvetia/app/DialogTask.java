package com.dorvetia.app;

/**
 * Shows the update prompt. The constructor fixes mode, and the Object fields hold the activity and
 * the prompt's strings.
 */
public final class DialogTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final boolean mandatory;
    public final int mode;

    public DialogTask(
            MainActivity activity,
            String latestVersionName,
            String message,
            String apkUrl,
            boolean mandatory) {
        // Mode 0 shifts the arguments: activity goes to first, while the version name, message and
        // APK URL go to fields second, third and fourth.
        this.mode = 0;
        this.first = activity;
        this.second = latestVersionName;
        this.third = message;
        this.fourth = apkUrl;
        this.mandatory = mandatory;
    }

    @Override
    public void run() {
        if (mode == 0) {

            ((MainActivity) first).showAppUpdateDialog(
                    (String) second,
                    (String) third,
                    (String) fourth,
                    mandatory);
        }
    }
}
