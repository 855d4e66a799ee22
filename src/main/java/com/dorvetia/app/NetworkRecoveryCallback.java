/*
 * Forwards ConnectivityManager network events to the activity. Availability and capability changes
 * call markRecoveredIfPending directly. A lost network is posted to the activity's handler as
 * ActionTask kind 0, which calls back into handleNetworkLost.
 */
package com.dorvetia.app;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Forwards network events from Android's ConnectivityManager to the activity.
 */
class NetworkRecoveryCallback extends ConnectivityManager.NetworkCallback {
    final MainActivity activity;

    public NetworkRecoveryCallback(MainActivity activity) {
        this.activity = activity;
    }

    public static void runLostCallback(NetworkRecoveryCallback callback) {
        callback.handleNetworkLost();
    }

    /**
     * Acts only while a failed navigation is remembered: it drops any scheduled or pending
     * recovery and shows the offline loading message again.
     */
    private void handleNetworkLost() {
        if (activity.failedNavigationUrl != null) {
            MainActivity.cancelMainRecoverySchedule(activity);
            MainActivity.clearPendingMainRecoveryUrl(activity);
            activity.showNativeLoading("Waiting for internet…");
        }
    }

    @Override
    public void onAvailable(Network network) {
        activity.markRecoveredIfPending();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities caps) {
        activity.markRecoveredIfPending();
    }

    @Override
    public void onLost(Network network) {
        activity.handler.post(new ActionTask(0, this));
    }
}
