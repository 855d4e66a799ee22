package com.dorvetia.app;

import android.view.View;

import com.norbedor.android.ui.paymentsheet.PaymentSheetResult;
import com.norbedor.android.ui.paymentsheet.PaymentSheetResultCallback;

import j3.u1_2;

import y4.i;

/**
 * One object serves two callback roles. The owner's type must match the role in use, or the cast
 * throws ClassCastException.
 */
public final class PaymentResultForwarder implements PaymentSheetResultCallback, i, j3.r_2 {
    public final Object owner;

    public PaymentResultForwarder(Object owner) {
        this.owner = owner;
    }

    @Override
    public u1_2 d(View view, u1_2 insets) {
        // The owner must be a MainActivity here.
        return com.dorvetia.app.MainActivity.onInsetsApplied((com.dorvetia.app.MainActivity) owner, view, insets);
    }

    @Override
    public void onPaymentResult(PaymentSheetResult result) {
        // The owner must be an ANMPaystackBridge here.
        ANMPaystackBridge.handlePaymentResult((ANMPaystackBridge) owner, result);
    }
}
