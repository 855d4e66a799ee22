package com.norbedor.android.ui.paymentchannels.card.auth.otp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Controls the flow of a Resend Otp countdown time.
 */
public interface OtpCountdownTimer {

    /**
     * Starts the countdown timer.
     *
     * @param onTickCallback   callback to receive countdown steps.
     */
    void start(Function1<Integer, Unit> onTickCallback);

    /**
     * Clears any existing count down timer.
     */
    void clear();

}
