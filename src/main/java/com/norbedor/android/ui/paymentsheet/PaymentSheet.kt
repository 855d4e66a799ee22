package com.norbedor.android.ui.paymentsheet

import androidx.activity.ComponentActivity

// Placeholder until the payment sheet lands (issue 3).
class PaymentSheet(
    private val activity: ComponentActivity,
    private val callback: PaymentSheetResultCallback,
) : PaymentSheetLauncher {
    override fun launch(authorizationUrl: String) {
        throw UnsupportedOperationException("The payment sheet is not available yet.")
    }
}
