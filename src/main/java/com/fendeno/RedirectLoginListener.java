/*
 * Dialog button listener that starts an OpenIdEmailTask with the redirecting-to-login message,
 * then dismisses the dialog; the pressed button is not checked.
 */
package com.fendeno;

import android.content.DialogInterface;

class RedirectLoginListener implements DialogInterface.OnClickListener {
	final AuthorizationActivity activity;
	RedirectLoginListener(AuthorizationActivity host) {
		this.activity = host;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		OpenIdEmailTask task = new OpenIdEmailTask(activity, activity);
		task.setMessage(R.string.message_redirecting_to_login_screen);
		task.execute();
		dialog.dismiss();
	}

}
