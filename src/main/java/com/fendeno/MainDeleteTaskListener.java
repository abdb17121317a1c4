package com.fendeno;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrovel.model.SharedTask;

/**
 * Any non-negative choice deletes the task in selectedTaskId, then refreshes the list, menu,
 * widgets, notification bar and drawer and requests a sync.
 */
class MainDeleteTaskListener implements DialogInterface.OnClickListener {
    final TaskListContentFragment fragment;

    MainDeleteTaskListener(TaskListContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        // Only the negative button dismisses without acting.
        if (choice == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        } else {
            SharedTask task;
            task = this.fragment.mTaskRepository
                    .findById(this.fragment.selectedTaskId);

            this.fragment.mTaskHelper.archiveTask(task);

            this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
            this.fragment.reloadNeeded = true;

            // update options menu
            this.fragment.updateMenuForTasks();

            // update widgets
            this.fragment.mWidgetHelper.hideProgress();

            // update status bar
            MainActivity activity = this.fragment
                    .getMainActivity();
            Intent intent = new Intent();
            intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            activity.sendBroadcast(intent);

            // update list in nav drawer
            activity.refreshDrawerFragment();

            // synchronize data
            this.fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
        }

    }
}
