package com.dorvetia.app;

import android.app.Dialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * View.OnClickListener adapter that wraps a captured target and an int kind
 * picking which MainActivity handler to invoke on click; the last kind
 * dismisses a captured dialog.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ActivityClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // The target must match the kind: a MainActivity for kinds 0 to 3, and a Dialog for any
        // other value. A mismatch throws ClassCastException when clicked.
        switch (kind) {
            case 0:
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                ((MainActivity) target).showNativeSidebar();
                break;
            case 1: ((MainActivity) target).openNativeRoute("home"); break;
            case 2: ((MainActivity) target).hideNativeSidebar(true); break;
            case 3: ((MainActivity) target).hideNativeSidebar(true); break;
            default: ((Dialog) target).dismiss(); break;
        }
    }
}
