/*
 * A dialog preference that edits a sync interval stored in seconds and shown as a number plus a
 * time unit. setInterval converts seconds into the largest whole unit and updates the summary. The
 * dialog's two NumberPickers then edit that number and unit, and confirming converts the value
 * back to seconds and hands it to the change listener. The interval and timeUnit fields are shared
 * by the setters, the pickers and onClick, so setInterval has to run before the dialog binds.
 */
package com.valrovel.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import com.fendeno.R;
import com.valrovel.enumerator.TimeUnitType;

public class PeriodicSyncDialogPreference extends DialogPreference {

    private NumberPicker intervalPicker;

    NumberPicker timeUnitPicker;

    /**
     * While editing, this holds the count in the current timeUnit rather than in seconds; it is in
     * seconds only after a positive click converts it.
     */
    int interval;

    TimeUnitType timeUnit;

    public PeriodicSyncDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_dialog_periodic_sync);
    }

    public PeriodicSyncDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDialogLayoutResource(R.layout.preference_dialog_periodic_sync);
    }

    @Override
    protected void onBindDialogView(View view) {
        intervalPicker = (NumberPicker) view.findViewById(R.id.npPeriodicSyncInterval);
        // Allowed counts run from 1 to 24, and the picker keeps its value within that range.
        intervalPicker.setMinValue(1);
        intervalPicker.setMaxValue(24);
        intervalPicker.setValue(interval);
        intervalPicker.setOnValueChangedListener(intervalChangeListener);

        timeUnitPicker = (NumberPicker) view.findViewById(R.id.npPeriodicSyncTimeUnit);
        // Min and max are both HOURS, so the unit picker offers a single choice. Its labels come
        // from getHoursLabels with the current count so the word form fits the number.
        timeUnitPicker.setMinValue(TimeUnitType.HOURS.getValue());
        timeUnitPicker.setMaxValue(TimeUnitType.HOURS.getValue());
        timeUnitPicker.setValue(timeUnit.getValue());
        timeUnitPicker.setDisplayedValues(TimeUnitType.getHoursLabels(getContext(), interval));
        timeUnitPicker.setOnValueChangedListener(timeUnitChangeListener);

        super.onBindDialogView(view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Convert back to seconds.
            if (timeUnit == TimeUnitType.MINUTES) interval *= 60;
            if (timeUnit == TimeUnitType.HOURS) interval *= 60 * 60;

            callChangeListener(interval);
        } else {
            super.onClick(dialog, which);
        }
    }

    public void setDefaultInterval() {
        // One hour, or 3600 seconds.
        setInterval(1 * 3600);
    }

    public void setInterval(int interval) {
        this.interval = interval;
        timeUnit = TimeUnitType.SECONDS;
        // Integer division truncates, so 5400 seconds becomes 1 in HOURS and 90 becomes 1 in
        // MINUTES. Values below 60 stay in SECONDS.
        if (this.interval >= 3600) {
            this.interval /= 3600;
            timeUnit = TimeUnitType.HOURS;
        } else if (this.interval >= 60) {
            this.interval /= 60;
            timeUnit = TimeUnitType.MINUTES;
        }

        // The summary is the count followed by the unit word from getQuantityText, for example 2
        // and the hours text.
        setSummary(this.interval + " " + timeUnit.getQuantityText(getContext(), this.interval));
    }

    private NumberPicker.OnValueChangeListener intervalChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            interval = newVal;
            // The unit labels are rebuilt for the new count so the unit text agrees with the
            // number.
            timeUnitPicker.setDisplayedValues(TimeUnitType.getHoursLabels(getContext(), newVal));
        }
    };

    private NumberPicker.OnValueChangeListener timeUnitChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            timeUnit = TimeUnitType.fromValue(newVal);
        }
    };
}
