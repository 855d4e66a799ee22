package com.norbedor.android.ui.paymentsheet

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How the sheet ended. Failed reads as its message.
 */
sealed class PaymentSheetResult : Parcelable {
    @Parcelize
    object Completed : PaymentSheetResult()

    @Parcelize
    object Cancelled : PaymentSheetResult()

    @Parcelize
    data class Failed(val message: String) : PaymentSheetResult() {
        override fun toString() = message
    }
}
