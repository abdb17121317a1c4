/*
 * Closes the location screen when the callback fires, and ignores any values passed to it.
 */
package com.fendeno;

import com.valrovel.account.TaskCallback;

/**
 * Closes the place screen without saving.
 */
class FinishActivityCallback implements TaskCallback {

	final LocationDialogActivity activity;

	FinishActivityCallback(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object... values) {
		// finish() saves nothing, so the place being edited is discarded.
		activity.finish();
	}
}
