/*
 * Handles a click on a SimpleDialogFragment's neutral button: passes the dialog and BUTTON_NEUTRAL
 * to its neutralListener, then dismisses the dialog.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

class AlertNeutralListener implements View.OnClickListener {
	
	final SimpleDialogFragment dialog;

	AlertNeutralListener(SimpleDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.neutralListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEUTRAL);
		dialog.dismiss();
	}

}
