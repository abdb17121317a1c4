/*
 * Moves the date picker dialog to tomorrow. It copies year, month and day from
 * DateUtils.startOfTomorrow into dialog.calendar and leaves the time fields unchanged, then
 * notifies date listeners, redraws the day picker and reformats the title.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.helpers.DateUtils;

import java.util.Calendar;

class TomorrowDateClickListener implements View.OnClickListener {
	
	final DateTimePickerDialog dialog;

	TomorrowDateClickListener(final DateTimePickerDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		Calendar calendar = DateUtils.startOfTomorrow();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		dialog.calendar.set(Calendar.YEAR, year);
		dialog.calendar.set(Calendar.MONTH, month);
		dialog.calendar.set(Calendar.DAY_OF_MONTH, day);
		
		dialog.notifyDateListeners();
		dialog.refreshDayPicker();
		
		dialog.titleView.setText(DateUtils.formatDate(dialog.calendar.getTimeInMillis(), dialog.dateFormat));
	}
}
