package com.fendeno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrovel.model.SharedTask;

import java.util.List;

/**
 * On the positive button, moves every task that findTasksToMove returns for this list to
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
					.findTasksToMove(fragment.taskListId);

			for (SharedTask task : allTasks) {
				fragment.mTaskHelper.moveToCompleted(task);
			}

			TaskDetailsListActivity activity = fragment
					.getTaskDetailsListActivity();
			// The toast reports how many tasks were moved, e.g. 3 moved tasks are formatted into
			// the message as 3.
			Toast toast = Toast
					.makeText(
							activity,
							String.format(
									fragment.getString(R.string.message_moved_to_completed_tasks),
									allTasks.size()), Toast.LENGTH_LONG);
			toast.show();

			fragment.getLoaderManager().b(0, null, fragment);
			fragment.reloadNeeded = true;

			fragment.updateMenuForTasks();

			// update widgets
			fragment.mWidgetHelper.updateWidgets();

			// update list in nav drawer
			activity.refreshDrawer();

			fragment.mSynchronizeHelper.requestSync(activity.getApplicationContext());

		}
		// The dialog is dismissed whichever button was pressed.
		dialog.dismiss();
	}

}
