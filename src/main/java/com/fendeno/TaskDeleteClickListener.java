/*
 * Asks the user to confirm deleting the details fragment's task, adding a warning about child
 * tasks when the repository's count for this task's id is above zero.
 */
package com.fendeno;

import android.view.View;

class TaskDeleteClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	TaskDeleteClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	    int subtaskCount = taskDetailsFragment.mTaskRepository.countByStatus(taskDetailsFragment.task.getTaskId());

	    String message = taskDetailsFragment.getString(R.string.message_delete_task);

	    // Any count above zero appends the extra sentence after a space; zero leaves only the base
	    // message.
	    if (subtaskCount > 0) {
	        message = message + " " + taskDetailsFragment.getString(R.string.message_delete_task_remove_childs);
	    }

	    CustomDialogFragment dd = new CustomDialogFragment();
	    dd.setTitleResId(R.string.message_delete_task_title);
	    dd.setMessageText(message);
	    // Yes and No both report to the fragment's deleteConfirmListener.
	    dd.setNegativeButton(R.string.no, taskDetailsFragment.deleteConfirmListener);
	    dd.setPositiveButton(R.string.yes, taskDetailsFragment.deleteConfirmListener);
	    dd.show(taskDetailsFragment.getFragmentManager(), "deleteDialog");
	}
}
