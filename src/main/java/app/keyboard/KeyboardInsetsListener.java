package app.keyboard;

import android.view.View;

import androidx.datastore.preferences.protobuf.j;

import app.animation.AnimationBounds;
import app.dialog.HostActivity;
import app.insets.InsetsAnimation;
import app.insets.InsetsSnapshot;
import app.insets.ViewInsets;

import com.capacitorjs.plugins.keyboard.KeyboardPlugin;

import java.util.List;

/**
 * Listener for keyboard insets changes.
 * Reports keyboard show and hide events to the plugin, with the keyboard height
 * taken from the insets of the holder's view.
 */
public final class KeyboardInsetsListener extends j {
    /**
     * The view supplies the root insets for the keyboard height, and holder.listener.f must be a
     * KeyboardPlugin because both callbacks cast it.
     */
    public final HostActivity activity;
    public final KeyboardTarget holder;

    public KeyboardInsetsListener(KeyboardTarget holder, HostActivity activity, boolean enableWorkarounds) {
        super(0);
        this.activity = activity;
        this.holder = holder;
    }

    /**
     * Called when the keyboard animation ends.
     * Fires keyboardDidShow or keyboardDidHide events with the final keyboard height.
     *
     * @param animation The animation that ended
     */
    @Override
    public void e(InsetsAnimation animation) {
        // Insets are read after the animation ends, so the reported height is the final one.
        View view = this.holder.view;
        InsetsSnapshot windowInsetsCompat = ViewInsets.getRootInsets(view);
        // Without root insets no event is sent for this animation.
        if (windowInsetsCompat == null)
            return;

        // Visibility and height use the same type mask 8, so the height always belongs to the type
        // whose visibility picks the event.
        boolean keyboardVisible = windowInsetsCompat.impl.isVisible(8);
        int keyboardHeight = windowInsetsCompat.impl.getInsets(8).bottom;
        float scale = this.activity.getResources().getDisplayMetrics().density;

        if (keyboardVisible) {
            // Pixels are divided by display density and rounded. For example, 840 px at density
            // 2.625 reports 320.
            int normalized = Math.round(keyboardHeight / scale);
            KeyboardPlugin plugin = (KeyboardPlugin) holder.listener.f;
            plugin.onKeyboardEvent("keyboardDidShow", normalized);
            return;
        }

        KeyboardPlugin plugin = (KeyboardPlugin) holder.listener.f;

        // A hide always reports 0, whatever inset height remains.
        plugin.onKeyboardEvent("keyboardDidHide", 0);
    }

    /**
     * Called when the keyboard animation starts.
     * Fires keyboardWillShow or keyboardWillHide events.
     *
     * @param animation The animation that is starting
     * @param bounds    The bounds of the animation
     * @return The given bounds, unchanged
     */
    @Override
    public AnimationBounds h(InsetsAnimation animation, AnimationBounds bounds) {
        View view = this.holder.view;
        InsetsSnapshot windowInsetsCompat = ViewInsets.getRootInsets(view);
        // Every path returns the given bounds unchanged. This callback only reports events.
        if (windowInsetsCompat == null)
            return bounds;

        boolean keyboardVisible = windowInsetsCompat.impl.isVisible(8);
        int keyboardHeight = windowInsetsCompat.impl.getInsets(8).bottom;
        float scale = this.activity.getResources().getDisplayMetrics().density;

        if (keyboardVisible) {
            int normalized = Math.round(keyboardHeight / scale);
            KeyboardPlugin plugin = (KeyboardPlugin) holder.listener.f;
            plugin.onKeyboardEvent("keyboardWillShow", normalized);
            return bounds;
        }

        KeyboardPlugin plugin = (KeyboardPlugin) holder.listener.f;

        plugin.onKeyboardEvent("keyboardWillHide", 0);
        return bounds;
    }

    /**
     * Insets pass through unchanged during the animation.
     */
    @Override
    public InsetsSnapshot g(InsetsSnapshot insets, List runningAnimations) {
        return insets;
    }
}
