/*
 * Handles a click on a SimpleDialogFragment's negative button: passes the dialog and
 * BUTTON_NEGATIVE to its negativeListener, then dismisses the dialog.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

class AlertNegativeListener implements View.OnClickListener {
	
	final SimpleDialogFragment dialog;

	AlertNegativeListener(SimpleDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.negativeListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
		dialog.dismiss();
	}

}
