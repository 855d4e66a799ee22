package com.norbedor.android.ui.paymentsheet

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.IntentCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens the payment sheet over activity and hands its outcome to callback, once per launch.
 * It registers with the activity's result registry at launch, not through the lifecycle-bound
 * registerForActivityResult, so it may be built while the activity is already resumed.
 */
class PaymentSheet(
    private val activity: ComponentActivity,
    private val callback: PaymentSheetResultCallback,
) : PaymentSheetLauncher {

    override fun launch(accessCode: String) {
        lateinit var launcher: ActivityResultLauncher<String>
        launcher = activity.activityResultRegistry.register(
            "norbedor_payment_sheet_${launches.incrementAndGet()}",
            PaymentSheetContract()
        ) { result ->
            launcher.unregister()
            callback.onPaymentResult(result)
        }
        launcher.launch(accessCode)
    }

    private class PaymentSheetContract : ActivityResultContract<String, PaymentSheetResult>() {
        override fun createIntent(context: Context, input: String) =
            Intent(context, PaymentSheetActivity::class.java).putExtra(PaymentSheetActivity.EXTRA_ACCESS_CODE, input)

        // Anything but an explicit outcome (the activity killed, for one) counts as cancelled.
        override fun parseResult(resultCode: Int, intent: Intent?): PaymentSheetResult =
            intent?.takeIf { resultCode == Activity.RESULT_OK }
                ?.let { IntentCompat.getParcelableExtra(it, PaymentSheetActivity.EXTRA_RESULT, PaymentSheetResult::class.java) }
                ?: PaymentSheetResult.Cancelled
    }

    private companion object {
        val launches = AtomicInteger()
    }
}
