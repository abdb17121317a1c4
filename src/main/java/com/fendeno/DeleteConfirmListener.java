/*
 * Handles the buttons of the delete confirmation dialog. The negative button only dismisses the
 * dialog. Any other button archives the task through the task helper, dismisses the dialog,
 * re-enables periodic sync, notifies the activity and closes the details for this task.
 */
package com.fendeno;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final TaskDetailsFragment taskDetailsFragment;
	
	DeleteConfirmListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		   if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.dismiss();
		  } else {
            // The task is read again by id rather than taken from the fragment's cached copy.
            taskDetailsFragment.task = taskDetailsFragment.mTaskRepository.findById(taskDetailsFragment.taskId);

            taskDetailsFragment.mTaskHelper.archiveTask(taskDetailsFragment.task);

			dialog.dismiss();

            taskDetailsFragment.mWidgetHelper.hideProgress();
            TaskDetailsActivity act = taskDetailsFragment.getTaskDetailsActivity();
            taskDetailsFragment.mSynchronizeHelper.enablePeriodicSync(act.getApplicationContext());
            act.notifyTasksChanged();
            act.closeTaskDetails(taskDetailsFragment.taskId, true);
        }
	}
}
