package com.dorvetia.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.LinearLayout;

import app.dialog.k_2;

import com.getcapacitor.Logger;

import q5.f_2;
import q5.h_2;

/**
 * Two unrelated jobs share one Runnable. The constructor fixes mode, and the Object fields hold
 * different types in each mode.
 */
public final class DialogTask implements java.lang.Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final boolean showFlag;
    public final int mode;

    public DialogTask(
            MainActivity activity,
            String first,
            String second,
            String fourth,
            boolean showFlag) {
        // Mode 0 shifts the arguments: activity goes to first, while the first and second strings
        // go to fields second and third.
        this.mode = 0;
        this.first = activity;
        this.second = first;
        this.third = second;
        this.fourth = fourth;
        this.showFlag = showFlag;
    }

    public DialogTask(
            f_2 streamHandler,
            k_2 activity,
            h_2 params,
            boolean configure,
            o6.h_2 result) {
        this.mode = 1;
        this.first = streamHandler;
        this.second = activity;
        this.third = params;
        // In mode 1, configure is stored in showFlag and result in fourth.
        this.showFlag = configure;
        this.fourth = result;
    }

    @Override
    public void run() {
        if (mode == 0) {

            MainActivity.showUpdatePrompt(
                    (MainActivity) first,
                    (String) second,
                    (String) third,
                    (String) fourth,
                    showFlag);
        } else {

            f_2 streamHandler = (f_2) first;
            k_2 activity = (k_2) second;
            h_2 params = (h_2) third;
            boolean configure = showFlag;
            o6.h_2 result = (o6.h_2) fourth;

            Context ctx = streamHandler.g;
            q5.g_2 config = streamHandler.i;
            // Flags are checked in this order, so immersive style wins when both are set.
            if (config.i) {
                streamHandler.a =
                    new Dialog(activity, R.style.capacitor_immersive_style);
            } else if (config.j) {
                streamHandler.a =
                    new Dialog(activity, R.style.capacitor_full_screen_style);
            } else {
                streamHandler.a =
                    new Dialog(activity, R.style.capacitor_default_style);
            }

            int layoutResId = 0;
            // A layout name that resolves to no resource, id 0, logs a warning and falls back to
            // the built-in layout.
            if (config.m != null) {
                layoutResId =
                    ctx
                        .getResources()
                        .getIdentifier(
                            config.m,
                            "layout",
                            ctx.getPackageName()
                        );
                if (layoutResId == 0) {
                    Logger.warn("Layout not found, using default");
                }
            }
            if (layoutResId != 0) {
                streamHandler.a.setContentView(layoutResId);
            } else {
                // Fallback layout: a vertical LinearLayout at full width. It gets a background
                // only when one is returned.
                Drawable background = streamHandler.a();

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );

                LinearLayout mainLayout = new LinearLayout(ctx);
                mainLayout.setLayoutParams(layoutParams);
                mainLayout.setOrientation(LinearLayout.VERTICAL);

                if (background != null) {
                    mainLayout.setBackground(background);
                }

                streamHandler.a.setContentView(mainLayout);
            }
            // With cancelable off, back presses and outside taps do not dismiss the dialog.
            streamHandler.a.setCancelable(false);
            if (!streamHandler.a.isShowing()) {
                streamHandler.a.show();
            }
            streamHandler.e = true;

            h_2 pluginConfig = params;
            // When d is set, the follow-up is posted on the main looper after a.intValue()
            // milliseconds. Otherwise result.i() is called at once, if result is present.
            if (pluginConfig.d) {
                new Handler(ctx.getMainLooper())
                    .postDelayed(
                        new q5.b_2(
                            streamHandler,
                            activity,
                            configure,
                            result,
                            0
                        ),
                        pluginConfig.a.intValue()
                    );
            } else if (result != null) {
                result.i();
            }
        }
    }
}
