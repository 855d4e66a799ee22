package com.norbedor.android.ui.paymentsheet;

/**
 * A callback for {@link PaymentSheetResult} on the PaymentSheet.
 *
 */
public interface PaymentSheetResultCallback {

    /**
     * Called when a {@link PaymentSheetResult} is emitted from the PaystackSheet
     */
    void onPaymentResult(PaymentSheetResult paymentSheetResult);
}
