/*
 * Opens a date-and-time picker preset to the task's alert date, which may be null, with the
 * details fragment as its target so the picker can report back to that fragment.
 */
package com.fendeno;

import android.view.View;

class AlertDateClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	AlertDateClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	      Long alertDate = taskDetailsFragment.task.getAlertDate();

          DateTimePickerDialog d = new DateTimePickerDialog();
          d.setSelectedDateMillis(alertDate);
          d.setTargetFragment(taskDetailsFragment, 0);
          d.show(taskDetailsFragment.getFragmentManager(), "alertDateDialogFragment");
	}
}
