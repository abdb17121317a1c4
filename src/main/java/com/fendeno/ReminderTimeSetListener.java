/*
 * Passes the dialog's calendar time to its callback as epoch milliseconds, zeroing seconds and
 * milliseconds first so the result falls on a whole minute, then dismisses the dialog.
 */
package com.fendeno;

import android.view.View;

import java.util.Calendar;

class ReminderTimeSetListener implements View.OnClickListener {
	final DateTimePickerDialog owner;

	ReminderTimeSetListener(DateTimePickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.calendar.set(Calendar.SECOND, 0);
		owner.calendar.set(Calendar.MILLISECOND, 0);
		owner.getCallback().onResult(owner.calendar.getTimeInMillis());
		owner.dismissSafely();
	}
}
