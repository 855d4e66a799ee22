package com.norbedor.android.ui.components.bottomsheet;

import kotlinx.coroutines.Job;

/**
 * Controls the visibility of the Payment Sheet bottom sheet.
 */
public interface BottomSheetDelegate {

    /**
     * Shows the bottom sheet.
     */
    Job show();

    /**
     * Hides the bottom sheet.
     */
    Job hide();

}
