package com.fendeno;

import android.content.DialogInterface;

/**
 * No in the member screen's dialogs: nothing to do, the dialog closes itself.
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final ListMemberActivity activity;

	DismissDialogClickListener(ListMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
