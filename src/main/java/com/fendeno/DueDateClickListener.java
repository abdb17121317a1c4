/*
 * Opens the due-date picker with the stored due date after DateUtils.removeZoneOffset. The
 * fragment's onDueDateSelected applies addZoneOffset to the picked value before storing it.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.helpers.DateUtils;

class DueDateClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	DueDateClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	      Long rawDate = taskDetailsFragment.task.getDueDate();

          DueDatePickerDialog d = new DueDatePickerDialog();
          d.setSelectedDate(DateUtils.removeZoneOffset(rawDate));
          d.setTargetFragment(taskDetailsFragment, 0);
          d.show(taskDetailsFragment.getFragmentManager(), "dueDateDialogFragment");
	}
}
