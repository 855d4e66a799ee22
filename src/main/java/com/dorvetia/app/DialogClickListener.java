package com.dorvetia.app;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for the auth-choice dialog. Kind 0 goes to the seller handler and any other value
 * to the buyer handler. The dialog is dismissed, and registerContext picks the register page over
 * the login page.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;
    public final boolean registerContext;
    public final int kind;

    public DialogClickListener(
            MainActivity activity,
            Dialog dialog,
            boolean registerContext,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
        this.registerContext = registerContext;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            dialog.dismiss();
            activity.navigateFromNativeMenu("https://tradesquare.example" + (registerContext ? "/seller_register.php" : "/seller_login.php"));
        } else {
            dialog.dismiss();
            activity.navigateFromNativeMenu("https://tradesquare.example" + (registerContext ? "/buyer_register.php" : "/buyer_login.php"));
        }
    }
}
