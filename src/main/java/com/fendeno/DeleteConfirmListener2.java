/*
 * Handles the answer to the delete confirmation.
 */
package com.fendeno;

import android.content.DialogInterface;

class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

    final ListNameDialogFragment listDialog;

    DeleteConfirmListener2(ListNameDialogFragment listDialog) {
        this.listDialog = listDialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();

        // "No" closes only the confirmation and leaves the name dialog open. Any other button
        // passes the stored row position to the listener and then closes the name dialog.
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            return;
        }

        if (listDialog.listener != null) listDialog.listener.onListDeleted(listDialog.position);

        listDialog.dismissSafely();
    }
}
