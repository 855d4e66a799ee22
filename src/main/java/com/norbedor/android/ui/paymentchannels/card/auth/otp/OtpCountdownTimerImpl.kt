/*
 * Counts the OTP resend window down in whole seconds on a coroutine of its own, reporting each
 * value to a callback until cleared.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.otp

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal const val OTP_RESEND_SECONDS = 30

/**
 * Ticks once a second on the main thread, from OTP_RESEND_SECONDS down to 0.
 */
class OtpCountdownTimerImpl : OtpCountdownTimer {
    private var countdown: Job? = null

    override fun start(onTickCallback: (Int) -> Unit) {
        // Cancels any running countdown first, so a second start begins again from the full count
        // instead of running two loops.
        clear()
        countdown = MainScope().launch {
            for (secondsLeft in OTP_RESEND_SECONDS downTo 0) {
                onTickCallback(secondsLeft)
                // No delay follows 0, so the 31 callbacks from 30 to 0 span 30 seconds.
                if (secondsLeft > 0) delay(1_000)
            }
        }
    }

    override fun clear() {
        countdown?.cancel()
        countdown = null
    }
}
