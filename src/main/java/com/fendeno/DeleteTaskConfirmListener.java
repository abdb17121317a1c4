/*
 * Handles the confirm dialog for the task in selectedTaskId: any button except negative passes
 * that task to completeTask, then reloads the list and refreshes the menu, widgets, drawer and
 * sync.
 */
package com.fendeno;

import android.content.DialogInterface;

import com.valrovel.model.SharedTask;

class DeleteTaskConfirmListener implements DialogInterface.OnClickListener {
	final TaskListFragment fragment;

	DeleteTaskConfirmListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int choice) {
		// Positive and neutral choices both take the else branch; only the negative one cancels.
		if (choice == DialogInterface.BUTTON_NEGATIVE) {
			dialog.dismiss();
		} else {
			SharedTask task;
			task = fragment.mTaskRepository
					.findById(fragment.selectedTaskId);

			fragment.mTaskHelper.completeTask(task);

			fragment.getLoaderManager().restartLoader(0, null, fragment);
			fragment.needsRefresh = true;

			// update options menu
			fragment.updateMoveToCompletedMenu();

			// update widgets
			fragment.mWidgetHelper.hideProgress();

			// update list in nav drawer
			TaskDetailsListActivity activity = fragment
					.getTaskActivity();
			activity.refreshDrawer();

			// synchronize data
			fragment.mSynchronizeHelper.requestSync();
		}

	}
}
