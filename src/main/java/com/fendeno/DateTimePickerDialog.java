/*
 * Shows a retained, titleless dialog with a date tab and a time tab. The date tab holds a day
 * picker inside an animator; the time tab holds a radial picker with hour, minute and AM/PM
 * labels. Both tabs edit one shared Calendar, created once from selectedDateMillis or the current
 * time. Every selection writes a field into the calendar and reformats the title from it. The
 * class serves as the day picker's controller and the radial picker's value listener. Its buttons
 * and labels delegate to separate listener classes that are given this instance.
 */
package com.fendeno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.AccessibleDateAnimator;
import com.doomonafireball.betterpickers.HapticFeedbackController;
import com.doomonafireball.betterpickers.Utils;
import com.doomonafireball.betterpickers.calendardatepicker.DatePickerController;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog.OnDateChangedListener;
import com.doomonafireball.betterpickers.calendardatepicker.DayPickerView;
import com.doomonafireball.betterpickers.calendardatepicker.MonthAdapter;
import com.doomonafireball.betterpickers.calendardatepicker.SimpleDayPickerView;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout.OnValueSelectedListener;
import com.nineoldandroids.animation.ObjectAnimator;

import com.valrovel.helpers.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import roboguice.fragment.RoboDialogFragment;

public class DateTimePickerDialog extends RoboDialogFragment implements  DatePickerController,  OnValueSelectedListener {

	// Indexes of the items shown by the radial time picker
	private static final int HOUR_INDEX = 0;
	/**
	 * These indexes must match the item values that onValueSelected(int, int, boolean) receives, which compares
	 * them against 0, 1 and 2.
	 */
	private static final int MINUTE_INDEX = 1;
	static final int AMPM_INDEX = 2;

	/**
	 * Equal to Calendar.AM and Calendar.PM (0 and 1); onValueSelected stores the AM/PM item's
	 * value straight into Calendar.AM_PM.
	 */
	private static final int AM = 0;
	private static final int PM = 1;

	@Override
	public void onDayOfMonthSelected(int anno, int mese, int giorno) {
        calendar.set(Calendar.YEAR, anno);
        calendar.set(Calendar.MONTH, mese);
        calendar.set(Calendar.DAY_OF_MONTH, giorno);
        notifyDateListeners();
        refreshDayPicker();
        titleView.setText(DateUtils.formatDate(Long.valueOf(calendar.getTimeInMillis()), dateFormat));
	}
	
	/**
	 * Null until onCreateDialog, which creates it only when it is still null, so a retained
	 * instance keeps the user's edits when the view is rebuilt.
	 */
	Calendar calendar;
	/**
	 * Read again in each onCreateDialog and used for every title update.
	 */
	String dateFormat;
	TextView titleView;
	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;
	/**
	 * Null means no preset date. The calendar then starts at the current time and the neutral
	 * button stays hidden.
	 */
	private Long selectedDateMillis;
	private ResultCallback callback;
	private int firstDayOfWeek;
	private DayPickerView dayPicker;
	private AccessibleDateAnimator dateAnimator;

	private TextView hoursView;
	private TextView hourSpaceView;
	private TextView minutesView;
	private TextView minutesSpaceView;
	private TextView ampmLabel;
	private View ampmHitSpace;
	private int selectedColor;
	private int unselectedColor;
	RadialPickerLayout timePicker;
	private boolean is24Hour;
	private String amText;
	private String pmText;
	private Vibrator vibrator;
	/**
	 * Uptime in milliseconds of the last vibration; it starts at 0, so the first tryVibrate call
	 * vibrates.
	 */
	private long lastVibrateTime;

	/**
	 * Listeners that the day picker registers. Because this is a HashSet, registering the same
	 * listener twice stores it only once.
	 */
	private HashSet<OnDateChangedListener> dateListeners = new HashSet<OnDateChangedListener>();

	/**
	 * The year range reported to the day picker through getMinYear and getMaxYear.
	 */
	private int minYear = 1900;
	private int maxYear = 2100;

	/**
	 * These are created with the instance, so a retained fragment reuses the same handlers each
	 * time its view is rebuilt.
	 */
	private View.OnClickListener todayClickListener = new DateResetClickListener(this);
	private View.OnClickListener tomorrowClickListener = new TomorrowDateClickListener(this);
	private View.OnClickListener positiveClickListener = new ReminderTimeSetListener(this);
	private View.OnClickListener neutralClickListener = new DialogCancelListener(this);
	private View.OnClickListener negativeClickListener = new ButtonClickListener(this);
	
	public DateTimePickerDialog() {
		
	}
	
	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}
	
	final ResultCallback getCallback() {
		// An explicitly set callback wins. Otherwise the target fragment is cast, which gives null
		// when there is no target and throws ClassCastException when the target is not a
		// ResultCallback.
		return callback != null ? callback : (ResultCallback)getTargetFragment();
	}
	
	/**
	 * Read when the dialog and its view are built, so it must be set before that.
	 */
	public void setSelectedDateMillis(Long millis) {
		this.selectedDateMillis = millis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		// Keeps the soft keyboard hidden in the host activity's window.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    // The system can return null here; tryVibrate checks for null before vibrating.
	    vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
	}

	@Override
	public Dialog onCreateDialog(@SuppressWarnings("unused") Bundle savedInstanceState) {
		// Retaining the instance keeps calendar, the listeners and the other fields when the
		// activity is recreated.
		setRetainInstance(true);
		
		Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// The pattern is refreshed each time, but the calendar is not, so a rebuilt dialog still
		// shows the date and time already chosen.
		dateFormat = DateUtils.localizedDateTimePattern();
		if (calendar == null) {
			calendar = Calendar.getInstance();
			if (selectedDateMillis != null) {
				calendar.setTimeInMillis(selectedDateMillis);
			}
		}
		// Set before onCreateView, which decides from it whether the AM/PM label is shown and how
		// the hour is formatted.
		is24Hour = DateFormat.is24HourFormat(getActivity());
		firstDayOfWeek = calendar.getFirstDayOfWeek();

		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @SuppressWarnings("unused") Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_alert_date, container);
		positiveButton = (Button)view.findViewById(R.id.btn_positive);
		// The positive and negative buttons are always made visible; the neutral one is shown only
		// when a date was preset.
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(positiveClickListener);
		neutralButton = (Button)view.findViewById(R.id.btn_neutral);
		neutralButton.setOnClickListener(neutralClickListener);
		negativeButton = (Button)view.findViewById(R.id.btn_negative);
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(negativeClickListener);
		
		// A preset date shows the neutral button.
		if (selectedDateMillis != null) {
			neutralButton.setVisibility(View.VISIBLE);
		}
		
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setText(DateUtils.formatDate(Long.valueOf(calendar.getTimeInMillis()), dateFormat));
		
		Button button = (Button) view.findViewById(R.id.btn_today);
		button.setOnClickListener(todayClickListener);
		button = (Button) view.findViewById(R.id.btn_tomorrow);
		button.setOnClickListener(tomorrowClickListener);

        FragmentActivity activity = getActivity();

        TabHost tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabHost.setCurrentTab(0);

		// Each tab's content id refers to a view already in the inflated layout. The date tab is
		// added first and gets index 0.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("datePickerTab");
        spec1.setIndicator(createTabIndicator(tabHost.getContext(), R.string.date));
        spec1.setContent(R.id.datePickerTab);
        tabHost.addTab(spec1);
        
		TabHost.TabSpec spec2 = tabHost.newTabSpec("timePickerTab");
        spec2.setIndicator(createTabIndicator(tabHost.getContext(), R.string.time));
        spec2.setContent(R.id.timePickerTab);
        tabHost.addTab(spec2);
        
        // Set Time TextViews and Label
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        
        // This fragment is passed as the controller, so the day picker reads the selected day,
        // year range and first weekday from it.
        dayPicker = new SimpleDayPickerView(activity, this);
		
		dateAnimator = (AccessibleDateAnimator) view.findViewById(R.id.dateAnimator);
		dateAnimator.addView(dayPicker);
		// The animator starts on the calendar's date and later follows refreshDayPicker. Both the
		// fade-in and the fade-out take 300 ms.
		dateAnimator.setDateMillis(calendar.getTimeInMillis());
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(300L);
		dateAnimator.setInAnimation(fadeIn);
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(300L);
		dateAnimator.setOutAnimation(fadeOut);
		
        Resources res = getResources();
        // These colours mark which of the hour and minute labels the radial picker is editing (see
        // setCurrentPicker).
        selectedColor = res.getColor(R.color.blue);
        unselectedColor = res.getColor(R.color.numbers_text_color);
        
        hoursView = (TextView) view.findViewById(R.id.hours);
        hourSpaceView = (TextView) view.findViewById(R.id.hour_space);
        minutesSpaceView = (TextView) view.findViewById(R.id.minutes_space);
        minutesView = (TextView) view.findViewById(R.id.minutes);
        ampmLabel = (TextView) view.findViewById(R.id.ampm_label);

        // The locale's AM and PM strings, at index 0 and index 1.
        String[] amPmTexts = new DateFormatSymbols().getAmPmStrings();
        amText = amPmTexts[0];
        pmText = amPmTexts[1];
        
        timePicker = (RadialPickerLayout) view.findViewById(R.id.timePicker);
        timePicker.setOnValueSelectedListener(this);
        timePicker.initialize(getActivity(), new HapticFeedbackController(getActivity()), hour, minute, is24Hour);
        
        // Opens on the hour item with the label pulse delayed and no forced redraw.
        setCurrentPicker(0, false, true, true);
        timePicker.invalidate();
        
        // Set listeners to bring up the timepicker for hours and minutes
        hoursView.setOnClickListener(new HoursClickListener(this));
        minutesView.setOnClickListener(new TabClickListener(this));

        ampmHitSpace = view.findViewById(R.id.ampm_hitspace);

		// In 24-hour mode the AM/PM label is hidden and the separator is centred in its parent.
		// Otherwise the label starts from the hour, e.g. 15 is at least 12 and so gives PM.
		if (is24Hour) {
            ampmLabel.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView separatorView = (TextView) view.findViewById(R.id.separator);
            separatorView.setLayoutParams(params);
		} else {
            ampmLabel.setVisibility(View.VISIBLE);
			int amOrPm = hour < 12 ? AM : PM;
            updateAmPmLabel(amOrPm);
            ampmHitSpace.setOnClickListener(new AmPmToggleListener(this));
		}

        // Updating the hours display.
        updateHourText(hour, true);

		// Set the minutes text.
		updateMinuteText(minute);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		// For a retained instance, clearing the dismiss message means tearing down the view does
		// not send it as a dismissal.
		super.onDestroyView();
	}
	
	private View createTabIndicator(Context context, int res) {
        // Inflated without a parent; the TabHost attaches it as the tab indicator.
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_widget, null);
        ((TextView) tabView.findViewById(R.id.tabsText)).setText(res);
        return tabView;
    }
	
	final void refreshDayPicker() {
		// Moves the animator to the calendar's current date after a day change.
		long milliseconds = calendar.getTimeInMillis();
		dateAnimator.setDateMillis(milliseconds);
	}
	
	final void notifyDateListeners() {
		for (OnDateChangedListener dateListener : dateListeners) {
			// Each registered listener is called once, in HashSet order, with no guaranteed
			// sequence.
			dateListener.onDateChanged();
		}
	}

	@Override
	public void registerOnDateChangedListener(OnDateChangedListener dateListener) {
		dateListeners.add(dateListener);
		
	}

	@Override
	public void unregisterOnDateChangedListener(OnDateChangedListener dateListener) {
		dateListeners.remove(dateListener);
	}

	@Override
	public MonthAdapter.CalendarDay getSelectedDay() {
		// Builds a new CalendarDay from the shared calendar on every call.
		return new MonthAdapter.CalendarDay(calendar);
	}
	
    @Override
    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }
    
    
    @Override
    public int getMinYear() {
        return minYear;
    }

    @Override
    public int getMaxYear() {
        return maxYear;
    }

	@Override
	public void onYearSelected(int index) {
		
	}

	@Override
	public void tryVibrate() {
        // Allows at most one 5 ms vibration per 125 ms of uptime. Example: after a vibration at
        // 1000, a call at 1100 gives 100 < 125 and is skipped, while a call at 1125 vibrates and
        // records 1125.
        if (vibrator != null) {
            long now = SystemClock.uptimeMillis();
            if (now - lastVibrateTime >= 125L) {
                vibrator.vibrate(5L);
                lastVibrateTime = now;
            }
        }
	}

	@Override
	public void onValueSelected(int currentItem, int value, boolean setCurrentFromUser) {
        if (currentItem == HOUR_INDEX) {
            calendar.set(Calendar.HOUR_OF_DAY, value);
            updateHourText(value, false);
            if (setCurrentFromUser) {
            	setCurrentPicker(MINUTE_INDEX, true, true, false);
            }
        } else if (currentItem == MINUTE_INDEX) {
            calendar.set(Calendar.MINUTE, value);
            updateMinuteText(value);
        } else if (currentItem == AMPM_INDEX) {
            calendar.set(Calendar.AM_PM, value);
            updateAmPmLabel(value);
        }
        
		titleView.setText(DateUtils.formatDate(Long.valueOf(calendar.getTimeInMillis()), dateFormat));
	}
	
    void updateAmPmLabel(int amOrPm) {
        // Any value other than AM or PM leaves the label unchanged.
        if (amOrPm == AM) {
        	ampmLabel.setText(amText);
        } else if (amOrPm == PM) {
        	ampmLabel.setText(pmText);
        }
	}

	final void setCurrentPicker(int currentItem, boolean forceDraw, boolean delayLabelAnimate, boolean delayTextAnimate) {
        // Colours the active label with selectedColor and the other with unselectedColor, then
        // pulses the active label between 85% and 110% size. Any item other than the hour, the
        // AM/PM index included, pulses the minutes label. delayLabelAnimate adds a 300 ms start
        // delay.
        timePicker.setCurrentItemShowing(currentItem, forceDraw);
        TextView labelToAnimate = null;
        int hourColor = (currentItem == HOUR_INDEX) ? selectedColor : unselectedColor;
        int minuteColor = (currentItem == MINUTE_INDEX) ? selectedColor : unselectedColor;
        labelToAnimate = (currentItem == HOUR_INDEX) ? hoursView : minutesView;
        hoursView.setTextColor(hourColor);
        minutesView.setTextColor(minuteColor);

        ObjectAnimator animator = Utils.getPulseAnimator(labelToAnimate, 0.85f, 1.1f);
        if (delayLabelAnimate) {
            animator.setStartDelay(300L);
        }
        animator.start();
	}

	private void updateHourText(int hour, boolean forceUpdate) {
		// 24-hour mode shows the hour zero-padded (7 gives "07"). 12-hour mode maps 0-23 onto 1-12
		// without padding: 0 gives 12, 12 gives 12 and 13 gives 1.
		final int lookupHour = hour;
        int displayHour;
        
        if (is24Hour) {
        	displayHour = lookupHour;
        } else {
            int currentHour = lookupHour % 12;
            if (currentHour == 0) {
            	currentHour = 12;
            }
            displayHour = currentHour;
        }
        
        String format = is24Hour ? "%02d" : "%d";
        String strDisplayHour = String.format(format, displayHour);

        hoursView.setText(strDisplayHour);
        hourSpaceView.setText(strDisplayHour);
	}

	/**
	 * Package-visible so the button listener classes can close the dialog without an exception
	 * from dismiss escaping the click.
	 */
	final void dismissSafely() {
		try {
			dismiss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMinuteText(int minute) {
		// A minute of 60 is shown as "00"; other values are padded to two digits, e.g. 5 gives
		// "05".
		if (minute == 60) {
			minute = 0;
		}
		
        String string = String.format(Locale.getDefault(), "%02d", minute);
        minutesView.setText(string);
        minutesSpaceView.setText(string);
	}

	
}
