/*
 * Handles a click on a CustomDialogFragment's positive button: passes the dialog and
 * BUTTON_POSITIVE to positiveListener, then closes it through dismissSafely.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

class CustomPositiveListener implements View.OnClickListener {
	
	final CustomDialogFragment dialog;

	CustomPositiveListener(CustomDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.positiveListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
		dialog.dismissSafely();
	}

}
