/*
 * Makes the Enter key in the list name field act like the dialog's Done button.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final ListNameDialogFragment listDialog;

    EnterKeyListener(ListNameDialogFragment listDialog) {
        this.listDialog = listDialog;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the key release counts, so one press confirms once rather than on both down and up;
        // returning false lets the field handle every other key.
        if (i != KeyEvent.KEYCODE_ENTER || keyEvent.getAction() != KeyEvent.ACTION_UP)
            return false;

        listDialog.onClick(listDialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        return true;
    }
}
