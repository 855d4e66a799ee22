package com.dorvetia.app;

/**
 * Runs a download or share call with three strings. Kind 0 needs a NativeDownloadBridge target and
 * any other kind a NativeShareBridge.
 */
public final class BridgeTask implements Runnable {
    public final Object target;
    public final String first;
    public final String second;
    public final String third;
    public final int kind;

    public BridgeTask(
            Object target,
            String first,
            String second,
            String third,
            int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        if (kind == 0) {
            MainActivity.NativeDownloadBridge bridge = (MainActivity.NativeDownloadBridge) target;
            // The strings are passed in stored order, first to third.
            // One whole chunk between begin and finish saves the data as the page's stream would.
            bridge.begin(second, third);
            bridge.chunk(first);
            bridge.finish();
        } else {

            MainActivity.NativeShareBridge bridge = (MainActivity.NativeShareBridge) target;
            bridge.share(first, second, third);
        }
    }
}
