/*
 * A dialog button handler that sends the user from the given LocationDialogActivity to the system
 * location settings screen, whichever button was pressed.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system location settings.
 */
class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

	final LocationDialogActivity activity;

	OpenLocationSettingsListener(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
