/*
 * Handles a click on a SimpleDialogFragment's positive button: passes the dialog and
 * BUTTON_POSITIVE to its positiveListener, then dismisses the dialog.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

class AlertPositiveListener implements View.OnClickListener {
	
	final SimpleDialogFragment dialog;

	AlertPositiveListener(SimpleDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.positiveListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}

}
