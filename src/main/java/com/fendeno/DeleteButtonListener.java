/*
 * Opens a yes/no confirmation when the delete button of the list name dialog is tapped. Both
 * buttons go to the dialog's dialogClickListener, which closes the confirmation and, on yes,
 * reports the deletion for the dialog's stored row.
 */
package com.fendeno;

import android.view.View;

class DeleteButtonListener implements View.OnClickListener {

    final ListNameDialogFragment listDialog;

    DeleteButtonListener(ListNameDialogFragment listDialog) {
        this.listDialog = listDialog;
    }

    @Override
    public void onClick(View view) {
        CustomDialogFragment confirmationDialog = new CustomDialogFragment();
        confirmationDialog.setTitleResId(R.string.message_remove_list_title);
        confirmationDialog.setMessageResId(R.string.message_remove_list);
        confirmationDialog.setNegativeButton(R.string.no, listDialog.dialogClickListener);
        confirmationDialog.setPositiveButton(R.string.yes, listDialog.dialogClickListener);
        confirmationDialog.show(listDialog.getFragmentManager(), "confirmationDialog");
    }
}
