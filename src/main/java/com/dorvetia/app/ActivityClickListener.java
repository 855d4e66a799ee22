package com.dorvetia.app;

import android.app.Dialog;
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
            case 0: com.dorvetia.app.MainActivity.onMenuButtonClicked((com.dorvetia.app.MainActivity) target, view); break;
            case 1: com.dorvetia.app.MainActivity.onLogoClicked((com.dorvetia.app.MainActivity) target, view); break;
            case 2: com.dorvetia.app.MainActivity.onSidebarOverlayClicked((com.dorvetia.app.MainActivity) target, view); break;
            case 3: com.dorvetia.app.MainActivity.onSidebarCloseClicked((com.dorvetia.app.MainActivity) target, view); break;
            default: com.dorvetia.app.MainActivity.dismissDialog((Dialog) target, view); break;
        }
    }
}
