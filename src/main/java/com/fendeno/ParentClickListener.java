/*
 * Reloads the task by id and asks the details activity to open its parent by task id. The fragment
 * shows the parent title row, which carries this listener, only when a parent exists.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.model.SharedTask;

class ParentClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	ParentClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	    taskDetailsFragment.task = taskDetailsFragment.mTaskRepository.findById(taskDetailsFragment.taskId);

	    SharedTask parent = taskDetailsFragment.task.getParent();
	    TaskDetailsActivity act = taskDetailsFragment.getTaskDetailsActivity();

	    act.openTask(parent.getTaskId());
	}
}
