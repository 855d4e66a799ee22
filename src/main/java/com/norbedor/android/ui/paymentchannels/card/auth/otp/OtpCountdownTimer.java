package com.norbedor.android.ui.paymentchannels.card.auth.otp;

import callbacks.TickCallback;

/**
 * Controls the flow of a Resend Otp countdown time.
 */
public interface OtpCountdownTimer {

    /**
     * Starts the countdown timer.
     *
     * @param onTickCallback   callback to receive countdown steps.
     */
    void start(TickCallback onTickCallback);

    /**
     * Clears any existing count down timer.
     */
    void clear();

}
