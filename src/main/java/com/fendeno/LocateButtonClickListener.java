package com.fendeno;

import android.view.View;

/**
 * The screen's own my-location button, handled as the map's my-location button.
 */
class LocateButtonClickListener implements View.OnClickListener {

	final LocationDialogActivity activity;

	LocateButtonClickListener(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onMyLocationButtonClick();
	}
}
