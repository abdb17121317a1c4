/*
 * Handles a click that resets the dialog's date to today. Only year, month and day are copied onto
 * the dialog's calendar, so its other fields keep their values. Date listeners are notified first,
 * then the day picker and the title text are updated from the new calendar value.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.helpers.DateUtils;

import java.util.Calendar;

class DateResetClickListener implements View.OnClickListener {
    final DateTimePickerDialog owner;

    DateResetClickListener(DateTimePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Calendar today = DateUtils.startOfToday();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        owner.calendar.set(Calendar.YEAR, year);
        owner.calendar.set(Calendar.MONTH, month);
        owner.calendar.set(Calendar.DAY_OF_MONTH, day);
        owner.notifyDateListeners();
        owner.refreshDayPicker();
        owner.titleView.setText(DateUtils.formatDate(owner.calendar.getTimeInMillis(), owner.dateFormat));
    }
}
