package com.fendeno;

import android.view.View;

/**
 * Brings up the minutes on the time picker.
 */
class TabClickListener implements View.OnClickListener {
	final DateTimePickerDialog owner;

	TabClickListener(DateTimePickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.tryVibrate();
		owner.setCurrentPicker(1, true, false, true);
	}
}
