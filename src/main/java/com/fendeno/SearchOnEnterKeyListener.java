/*
 * Starts a place text search with the location input's text when Enter is released, using a new
 * TextSearchTask for the owning LocationDialogActivity.
 */
package com.fendeno;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the place input searches places by the typed text.
 */
class SearchOnEnterKeyListener implements View.OnKeyListener {

	final LocationDialogActivity activity;

	SearchOnEnterKeyListener(LocationDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_UP counts, so one press starts one search; other keys return false and reach
		// the input.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			TextSearchTask task = new TextSearchTask(activity, activity);
			task.setQuery(activity.locationInput.getText().toString());
			task.execute();
			return true;
		}
		return false;
	}
}
