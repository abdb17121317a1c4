/*
 * On click, opens a due-date picker preset to the activity's current due date and registers the
 * activity as the callback that receives the picked date.
 */
package com.valrovel.widget;

import android.view.View;

import com.fendeno.DueDatePickerDialog;
import com.valrovel.helpers.DateUtils;

class DueDateClickListener implements View.OnClickListener {

	final WidgetAddTaskActivity activity;
	
	DueDateClickListener(WidgetAddTaskActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Long dueDate = activity.dueDateView.getDate();
		DueDatePickerDialog d = new DueDatePickerDialog();
		// Unlike the alert picker, which receives raw millis, the due date goes through the
		// zone-offset helper first.
		d.setSelectedDate(DateUtils.removeZoneOffset(dueDate));
		d.setCallback(activity);
		d.show(activity.getSupportFragmentManager(), "dueDateDialogFragment");
	}

}
