package com.fendeno;

import android.view.View;

/**
 * Brings up the hours on the time picker.
 */
class HoursClickListener implements View.OnClickListener {
	final DateTimePickerDialog owner;

	HoursClickListener(DateTimePickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.tryVibrate();
		owner.setCurrentPicker(0, true, false, true);
	}
}
