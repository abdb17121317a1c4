/*
 * Handles a click on a CustomDialogFragment's negative button: passes the dialog and
 * BUTTON_NEGATIVE to negativeListener, then closes it through dismissSafely.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

class CustomNegativeListener implements View.OnClickListener {
	
	final CustomDialogFragment dialog;

	CustomNegativeListener(CustomDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.negativeListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
		dialog.dismissSafely();
	}

}
