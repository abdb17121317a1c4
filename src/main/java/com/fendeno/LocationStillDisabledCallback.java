package com.fendeno;

import android.widget.Toast;

import com.valrovel.account.TaskCallback;

/**
 * The user left the location settings dialog with the location still off: says so.
 */
class LocationStillDisabledCallback implements TaskCallback {

	final LocationDialogActivity activity;

	LocationStillDisabledCallback(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Object... values) {
		Toast.makeText(activity, R.string.message_location_not_enabled, Toast.LENGTH_SHORT).show();
	}
}
