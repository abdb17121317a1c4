/*
 * Acts as its own day-picker controller. It keeps the chosen day in one Calendar and shows it in a
 * SimpleDayPickerView inside an AccessibleDateAnimator. A tap in the grid, Today and Tomorrow all
 * go through onDayOfMonthSelected, which updates the calendar, notifies the registered listeners
 * and refreshes the title. The instance is retained, so the chosen day survives recreation.
 * selectedDate is read only when the dialog and view are first built.
 */
package com.fendeno;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.AccessibleDateAnimator;
import com.doomonafireball.betterpickers.calendardatepicker.DatePickerController;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog.OnDateChangedListener;
import com.doomonafireball.betterpickers.calendardatepicker.MonthAdapter;
import com.doomonafireball.betterpickers.calendardatepicker.SimpleDayPickerView;

import com.valrovel.helpers.DateUtils;

import java.util.Calendar;
import java.util.HashSet;

import roboguice.fragment.RoboDialogFragment;

/**
 * Date-only twin of DateTimePickerDialog for due dates. Done reports the start of the chosen day,
 * Clear (only with a preset date) reports null, Cancel just closes. The result goes to the callback,
 * or else to the target fragment, which must implement TaskDateListener.
 */
public class DueDatePickerDialog extends RoboDialogFragment implements DatePickerController {

	/**
	 * Holds the day being chosen. It is created once and kept across retained recreations.
	 */
	private Calendar calendar;
	private String dateFormat;
	private TextView titleView;
	private AccessibleDateAnimator dateAnimator;
	/**
	 * Preset due date in milliseconds. When null, no date is preset and the Clear button stays
	 * hidden.
	 */
	private Long selectedDate;
	/**
	 * Optional. When it is null, getCallback falls back to the target fragment.
	 */
	private TaskDateListener callback;
	/**
	 * A set, so registering the same listener twice notifies it only once.
	 */
	private HashSet<OnDateChangedListener> dateListeners = new HashSet<OnDateChangedListener>();

	public void setSelectedDate(Long millis) {
		this.selectedDate = millis;
	}

	public void setCallback(TaskDateListener callback) {
		this.callback = callback;
	}

	private TaskDateListener getCallback() {
		return callback != null ? callback : (TaskDateListener) getTargetFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);
		Dialog d = super.onCreateDialog(savedInstanceState);
		// The layout supplies its own title view, so the window's title bar is removed.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dateFormat = DateUtils.weekdayDatePattern();
		// Only the first creation seeds the calendar. Later recreations keep the day the user had
		// picked instead of resetting to selectedDate.
		if (calendar == null) {
			calendar = Calendar.getInstance();
			if (selectedDate != null)
				calendar.setTimeInMillis(selectedDate);
		}
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_due_date, container);
		Button neutralButton = (Button) view.findViewById(R.id.btn_neutral);
		if (selectedDate != null) {
			neutralButton.setVisibility(View.VISIBLE);
		}
		titleView = (TextView) view.findViewById(R.id.txt_title);

		dateAnimator = (AccessibleDateAnimator) view.findViewById(R.id.dateAnimator);
		// This dialog is passed as the controller, so the grid reads the selected day, first
		// weekday and year range from the methods below.
		dateAnimator.addView(new SimpleDayPickerView(getActivity(), this));
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(300L);
		dateAnimator.setInAnimation(fadeIn);
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(300L);
		dateAnimator.setOutAnimation(fadeOut);
		// Fills the title and the animator with the starting day before any button can change it.
		showDate();

		view.findViewById(R.id.btn_today).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDay(DateUtils.startOfToday());
			}
		});
		view.findViewById(R.id.btn_tomorrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDay(DateUtils.startOfTomorrow());
			}
		});
		view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done reports the start of the chosen day. For example, a calendar at
				// 14:35:20.500 reports the milliseconds of 00:00:00.000 on that same day.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				getCallback().onDueDateSelected(calendar.getTimeInMillis());
				dismiss();
			}
		});
		neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCallback().onDueDateSelected(null);
				dismiss();
			}
		});
		view.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// For a retained dialog, destroying the view must not send the dismiss message, or the
		// dialog would close on every rotation.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	private void setDay(Calendar day) {
		// Today and Tomorrow reuse the grid's path, so listeners and the title update the same
		// way.
		onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private void showDate() {
		dateAnimator.setDateMillis(calendar.getTimeInMillis());
		titleView.setText(DateUtils.formatDate(calendar.getTimeInMillis(), dateFormat));
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// Listeners run before the title is redrawn, so the grid can move its selection to the new
		// day.
		for (OnDateChangedListener listener : dateListeners) {
			listener.onDateChanged();
		}
		showDate();
	}

	@Override
	public void onYearSelected(int year) {
	}

	@Override
	public void registerOnDateChangedListener(OnDateChangedListener listener) {
		dateListeners.add(listener);
	}

	@Override
	public void unregisterOnDateChangedListener(OnDateChangedListener listener) {
		dateListeners.remove(listener);
	}

	@Override
	public MonthAdapter.CalendarDay getSelectedDay() {
		return new MonthAdapter.CalendarDay(calendar);
	}

	@Override
	public int getFirstDayOfWeek() {
		return calendar.getFirstDayOfWeek();
	}

	@Override
	public int getMinYear() {
		// Years offered by the picker: 1900 to 2100.
		return 1900;
	}

	@Override
	public int getMaxYear() {
		return 2100;
	}

	/**
	 * Left empty, so no vibration is made on taps.
	 */
	@Override
	public void tryVibrate() {
	}
}
