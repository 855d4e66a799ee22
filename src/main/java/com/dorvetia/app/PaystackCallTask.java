/*
 * Runnable that calls ANMPaystackBridge with its three strings in stored order. Mode 0 opens the
 * payment sheet and any other mode sends a result.
 */
package com.dorvetia.app;

public final class PaystackCallTask implements Runnable {
    public final ANMPaystackBridge bridge;
    public final String first;
    public final String second;
    public final String third;
    public final int mode;

    public PaystackCallTask(
            ANMPaystackBridge bridge,
            String first,
            String second,
            String third,
            int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        if (mode == 0) {
            this.bridge.openPaymentSheet(this.first, this.second, this.third);
        } else {
            this.bridge.sendResult(this.first, this.second, this.third);
        }
    }
}
