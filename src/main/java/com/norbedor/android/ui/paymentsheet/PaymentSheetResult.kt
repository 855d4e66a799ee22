package com.norbedor.android.ui.paymentsheet

// Placeholder until the payment sheet lands (issue 3).
sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Cancelled : PaymentSheetResult()
    data class Failed(val error: Throwable) : PaymentSheetResult() {
        override fun toString() = error.message ?: "Payment failed."
    }
}
