package com.dorvetia.app;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for the auth-choice dialog. Kind 0 goes to the seller handler and any other value
 * to the buyer handler, with the dialog and flag passed through.
 */
public final class DialogClickListener implements android.view.View.OnClickListener {
    public final com.dorvetia.app.MainActivity activity;
    public final Dialog dialog;
    public final boolean flag;
    public final int kind;

    public DialogClickListener(
            com.dorvetia.app.MainActivity activity,
            Dialog dialog,
            boolean flag,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            dialog.dismiss();
            activity.navigateFromNativeMenu("https://tradesquare.example" + (flag ? "/seller_register.php" : "/seller_login.php"));
        } else {
            dialog.dismiss();
            activity.navigateFromNativeMenu("https://tradesquare.example" + (flag ? "/buyer_register.php" : "/buyer_login.php"));
        }
    }
}
