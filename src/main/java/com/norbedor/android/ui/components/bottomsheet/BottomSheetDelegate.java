package com.norbedor.android.ui.components.bottomsheet;

import tasks.TaskHandle;

/**
 * Controls the visibility of the Payment Sheet bottom sheet.
 */
public interface BottomSheetDelegate {

    /**
     * Shows the bottom sheet.
     */
    TaskHandle show();

    /**
     * Hides the bottom sheet.
     */
    TaskHandle hide();

}
