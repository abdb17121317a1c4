/*
 * Handles a click on a CustomDialogFragment's neutral button: passes the dialog and BUTTON_NEUTRAL
 * to neutralListener, then closes it through dismissSafely.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

class CustomNeutralListener implements View.OnClickListener {
	
	final CustomDialogFragment dialog;

	CustomNeutralListener(CustomDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.neutralListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEUTRAL);
		dialog.dismissSafely();
	}

}
