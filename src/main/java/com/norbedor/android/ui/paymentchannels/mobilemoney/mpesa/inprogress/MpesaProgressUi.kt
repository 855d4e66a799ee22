/*
 * Draws the waiting screen for an M-Pesa prompt from the values MpesaViewModel's countdown emits.
 * It shows the instruction (or the phone number when the instruction is empty), a bar that empties
 * as timeLeftMs falls, and the time left as minutes and seconds.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.inprogress

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Waiting for the customer to approve the prompt sent to phoneNumber; the bar empties as the
 * time before the charge is queried (requeryDelayMs) runs out.
 */
@Composable
internal fun MpesaProgressUi(
    phoneNumber: String,
    instruction: String,
    timeLeftMs: Int,
    requeryDelayMs: Int,
    modifier: Modifier = Modifier,
) {
    // Integer division drops the partial second: 59,500 ms shows as 59.
    val secondsLeft = timeLeftMs / 1000
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        PaymentTitleText(text = instruction.ifEmpty { phoneNumber })
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // Progress is timeLeftMs over requeryDelayMs, so 30,000 of 60,000 gives a half-full bar. A
        // zero delay gives an empty bar instead of dividing by zero.
        LinearProgressIndicator(
            progress = { if (requeryDelayMs > 0) timeLeftMs.toFloat() / requeryDelayMs else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = PaystackTheme.colors.secondaryColors.stackGreen,
            trackColor = PaystackTheme.colors.primaryColors.navy05,
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        // Formats as m:ss: 65 seconds shows as 1:05, and 0 shows as 0:00.
        Text(
            text = "${stringResource(R.string.pstk_mpesa_countdown_prefix)} %d:%02d".format(secondsLeft / 60, secondsLeft % 60),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = PaystackTheme.colors.primaryColors.navy02,
            style = PaystackTheme.typography.body.body14R,
        )
    }
}
