/*
 * Runnable that drives one MainActivity action chosen by kind: 0 hides the sidebar layer, 1
 * resumes a failed navigation once online, 2 hides the loading view, and any other value runs
 * checkForAppUpdate(false).
 */
package com.dorvetia.app;

public final class MainActivityTask implements Runnable {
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
        switch (kind) {
            case 0:

                activity.nativeSidebarLayer.setVisibility(android.view.View.GONE);
                break;
            case 1:

                activity.resumePendingFailedNavigationWhenOnline();
                break;
            case 2:

                activity.hideNativeLoading();
                break;
            default:

                activity.checkForAppUpdate(false);
                break;
        }
    }
}
