/*
 * Mutable holder of an activity, listener and view; KeyboardInsetsListener reads the view's root
 * insets and reaches the plugin through listener.
 */
package app.keyboard;

import android.view.View;

import app.dialog.HostActivity;

public final class KeyboardTarget {
    public HostActivity activity;
    public com.getcapacitor.plugin.c_2 listener;
    public View view;
}
