package com.norbedor.android.ui.paymentsheet;

/**
 * Launches Payment Sheet
 */
public interface PaymentSheetLauncher {

    /**
     * Launches Payment Sheet
     *
     * @param accessCode transaction details.
     */
    void launch(String accessCode);
}
