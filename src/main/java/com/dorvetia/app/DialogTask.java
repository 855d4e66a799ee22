package com.dorvetia.app;

/**
 * Shows the update prompt. The constructor fixes mode, and the Object fields hold the activity and
 * the prompt's strings.
 */
public final class DialogTask implements java.lang.Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final boolean showFlag;
    public final int mode;

    public DialogTask(
            MainActivity activity,
            String first,
            String second,
            String fourth,
            boolean showFlag) {
        // Mode 0 shifts the arguments: activity goes to first, while the first and second strings
        // go to fields second and third.
        this.mode = 0;
        this.first = activity;
        this.second = first;
        this.third = second;
        this.fourth = fourth;
        this.showFlag = showFlag;
    }

    @Override
    public void run() {
        if (mode == 0) {

            ((MainActivity) first).showAppUpdateDialog(
                    (String) second,
                    (String) third,
                    (String) fourth,
                    showFlag);
        }
    }
}
