/*
 * Opens the list picker with the task's current shared list preselected. The Long list id is
 * narrowed to int, and the fragment is the target; its onListSelected takes an int list id.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.model.SharedList;

class ListClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	ListClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
        SharedList list = taskDetailsFragment.task.getSharedList();

        TaskListPickerDialog d = new TaskListPickerDialog();
        d.setSelectedListId(list.getSharedListId().intValue());
        d.setTargetFragment(taskDetailsFragment, 0);
        d.show(taskDetailsFragment.getFragmentManager(), "taskListDialogFragment");
	}
}
