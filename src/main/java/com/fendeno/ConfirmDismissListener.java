/*
 * Dialog button listener that starts a new AuthorizationTask on the host activity and then
 * dismisses the dialog; the pressed button is not checked.
 */
package com.fendeno;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
	final AuthorizationActivity activity;
	ConfirmDismissListener(AuthorizationActivity host) {
		this.activity = host;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new AuthorizationTask(activity, activity).execute();
		dialog.dismiss();
	}

}
