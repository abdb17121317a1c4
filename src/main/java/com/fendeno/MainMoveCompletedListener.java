/*
 * Moves a batch of tasks to completed when the dialog's positive button is pressed. It fetches the
 * tasks for taskListId, completes each one, shows a toast with the count, then reloads the list,
 * refreshes the menu, widgets and drawer and enables periodic sync. The dialog is dismissed on
 * every choice.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrovel.model.SharedTask;

import java.util.List;

class MainMoveCompletedListener implements DialogInterface.OnClickListener {
    final TaskListContentFragment fragment;

    MainMoveCompletedListener(TaskListContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        if (choice == DialogInterface.BUTTON_POSITIVE) {
            List<SharedTask> allTasks;

            allTasks = this.fragment.mTaskRepository
                    .findListTasksToMove(
                            this.fragment.taskListId);

            // An empty result completes nothing, but the toast still shows a count of 0 and the
            // refreshes still run.
            for (SharedTask task : allTasks) {
                this.fragment.mTaskHelper.completeTask(task);
            }
            MainActivity activity = this.fragment
                    .getMainActivity();
            Toast toast = Toast
                    .makeText(
                            activity,
                            String.format(
                                    this.fragment.getString(R.string.message_moved_to_completed_tasks),
                                    allTasks.size()), Toast.LENGTH_LONG);
            toast.show();

            this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
            this.fragment.reloadNeeded = true;

            this.fragment.updateMenuForTasks();

            // update widgets
            this.fragment.mWidgetHelper.hideProgress();

            // update list in nav drawer
            activity.refreshDrawerFragment();

            this.fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());

        }
        // Runs for every button, including the positive one after its work.
        dialog.dismiss();
    }

}
