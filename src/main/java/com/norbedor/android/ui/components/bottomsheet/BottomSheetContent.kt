/*
 * Sealed set of bottom sheet content states: an initial object, plus payment and result variants
 * that each carry a placeholder string.
 */
package com.norbedor.android.ui.components.bottomsheet

sealed class BottomSheetContent {
    object InitialSheetContent : BottomSheetContent()

    data class PaymentContent(val placeHolder: String) : BottomSheetContent()

    data class ResultContent(val placeHolder: String) : BottomSheetContent()
}
