package com.dorvetia.app;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Same indirection pattern as ActivityClickListener, but for menu actions
 * that need to know which item was clicked: kind picks the handler that
 * takes a NativeMenuItem or the one that takes a String entry.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Object target;
    public final int kind;

    public MenuClickListener(
            MainActivity activity,
            Object target,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // The target must be a NativeMenuItem for kind 0 and a String otherwise. A mismatch throws
        // ClassCastException when clicked.
        if (kind == 0) {
            activity.hideNativeSidebar(true);
            activity.navigateFromNativeMenu(((MainActivity.NativeMenuItem) target).url);
        } else {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(55).withEndAction(new ActionTask(2, view)).start();
            activity.openNativeRoute((String) target);
        }
    }
}
