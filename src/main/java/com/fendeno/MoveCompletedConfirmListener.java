package com.fendeno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrovel.model.SharedTask;

import java.util.List;

/**
 * On the positive button, moves every completed subtask of the parent task (findByStatus) to
 * completed, then refreshes the list, menu, widgets and drawer and requests a sync.
 */
class MoveCompletedConfirmListener implements DialogInterface.OnClickListener {
	final TaskListFragment fragment;

	MoveCompletedConfirmListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int choice) {
		if (choice == DialogInterface.BUTTON_POSITIVE) {
			List<SharedTask> allTasks;

			allTasks = fragment.mTaskRepository
					.findByStatus(fragment.parentId);

			for (SharedTask task : allTasks) {
				fragment.mTaskHelper.completeTask(task);
			}

			TaskDetailsListActivity activity = fragment
					.getTaskActivity();
			// The toast reports how many tasks were moved, e.g. 3 moved tasks are formatted into
			// the message as 3.
			Toast toast = Toast
					.makeText(
							activity,
							String.format(
									fragment.getString(R.string.message_moved_to_completed_tasks),
									allTasks.size()), Toast.LENGTH_LONG);
			toast.show();

			fragment.getLoaderManager().restartLoader(0, null, fragment);
			fragment.needsRefresh = true;

			fragment.updateMoveToCompletedMenu();

			// update widgets
			fragment.mWidgetHelper.hideProgress();

			// update list in nav drawer
			activity.refreshDrawer();

			fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());

		}
		// The dialog is dismissed whichever button was pressed.
		dialog.dismiss();
	}

}
