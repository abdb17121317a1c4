package com.fendeno;

import android.content.DialogInterface;

import com.valrovel.account.TaskCallback;

/**
 * Runs the given callback, if any, when its dialog button is pressed.
 */
class OptionalCallbackClickListener implements DialogInterface.OnClickListener {

	final LocationDialogActivity activity;
	final TaskCallback callback;

	OptionalCallbackClickListener(LocationDialogActivity activity, TaskCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.onResult();
		}
	}
}
