/*
 * Copies the spinner row the user picks into the notificationType field of the given
 * LocationDialogActivity, looking up the value in the adapter that fills the spinner.
 */
package com.fendeno;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.valrovel.enumerator.LocationNotificationType;

/**
 * The chosen spinner row becomes the screen's notification type (arriving or leaving).
 */
class NotificationTypeSelectedListener implements AdapterView.OnItemSelectedListener {

	final LocationDialogActivity activity;
	final ArrayAdapter<LocationNotificationType> adapter;

	NotificationTypeSelectedListener(LocationDialogActivity activity, ArrayAdapter<LocationNotificationType> adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter, so this adapter must be the one backing the spinner.
		activity.notificationType = adapter.getItem(position);
	}

	/**
	 * Clearing the selection keeps the last chosen type.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
