package com.norbedor.android.ui.paymentsheet;

/**
 * Launches Payment Sheet
 */
public interface PaymentSheetLauncher {

    /**
     * Launches Payment Sheet
     *
     * @param authorizationUrl transaction details.
     */
    void launch(String authorizationUrl);
}
