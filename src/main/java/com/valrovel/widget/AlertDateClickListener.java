/*
 * On click, opens a date-time picker preset to the activity's current alert date and makes the
 * activity its callback for the chosen value.
 */
package com.valrovel.widget;

import android.view.View;

import com.fendeno.DateTimePickerDialog;

class AlertDateClickListener implements View.OnClickListener {

	final WidgetAddTaskActivity activity;
	
	AlertDateClickListener(WidgetAddTaskActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Long alertDate = activity.alertDateView.getDate();
		DateTimePickerDialog d = new DateTimePickerDialog();
		d.setSelectedDateMillis(alertDate);
		d.setCallback(activity);
		// The tag identifies the dialog fragment in the activity's fragment manager.
		d.show(activity.getSupportFragmentManager(), "alertDateDialogFragment");
	}

}
