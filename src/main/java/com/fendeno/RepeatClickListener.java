/*
 * Opens the repeat-type dialog preset to the task's current repeat type, with the details fragment
 * as target. That fragment handles a chosen type in onRepeatTypeSelected.
 */
package com.fendeno;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	RepeatClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	      TaskRepeatDialog d = new TaskRepeatDialog();
          d.setRepeatType(taskDetailsFragment.task.getRepeatType());
          d.setTargetFragment(taskDetailsFragment, 0);
          d.show(taskDetailsFragment.getFragmentManager(), "repeatDialogFragment");
	}
}
