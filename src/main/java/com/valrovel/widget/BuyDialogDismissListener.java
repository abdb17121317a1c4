/*
 * Finishes the buy dialog activity whenever its dialog is dismissed, so no empty activity is left
 * behind.
 */
package com.valrovel.widget;

import android.content.DialogInterface;

class BuyDialogDismissListener implements DialogInterface.OnDismissListener {

    final WidgetBuyDialogActivity activity;

    BuyDialogDismissListener (WidgetBuyDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
