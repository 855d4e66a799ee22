/*
 * One adapter that serves two roles, with owner cast per interface: window insets go to
 * MainActivity.onInsetsApplied, and payment sheet results go to
 * ANMPaystackBridge.handlePaymentResult. Each instance must be built with the owner type matching
 * the interface it is registered for.
 */
package com.dorvetia.app;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.norbedor.android.ui.paymentsheet.PaymentSheetResult;
import com.norbedor.android.ui.paymentsheet.PaymentSheetResultCallback;

public final class PaymentResultForwarder implements PaymentSheetResultCallback, OnApplyWindowInsetsListener {
    public final Object owner;

    public PaymentResultForwarder(Object owner) {
        this.owner = owner;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return MainActivity.onInsetsApplied((MainActivity) owner, view, insets);
    }

    @Override
    public void onPaymentResult(PaymentSheetResult result) {
        ((ANMPaystackBridge) owner).handlePaymentResult(result);
    }
}
