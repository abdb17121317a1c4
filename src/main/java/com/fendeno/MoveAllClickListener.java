/*
 * Handles a confirmation dialog of the dates list. On the positive button it completes each task
 * that findCompletedByDueDateRange returns for the fragment's start and end dates. It then reports
 * the count in a toast, reloads the list and clears the selection. The dialog is dismissed
 * whichever button was pressed.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valrovel.model.SharedTask;

import java.util.List;

class MoveAllClickListener implements DialogInterface.OnClickListener {

    final DatesContentFragment listFragment;

    MoveAllClickListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {

        if (button == DialogInterface.BUTTON_POSITIVE) {
            // An empty result still reloads the list and shows a toast with a count of 0.
            List<SharedTask> tasks = listFragment.mTaskRepository.findCompletedByDueDateRange(listFragment.startDate, listFragment.endDate);

            for (SharedTask t : tasks) {
                listFragment.mTaskHelper.completeTask(t);
            }
            MainActivity activity = listFragment.getMainActivity();
            Toast.makeText(activity, String.format(listFragment.getString(R.string.message_moved_to_completed_tasks), tasks.size()), Toast.LENGTH_LONG).show();
            listFragment.getLoaderManager().restartLoader(0, null, listFragment);
            listFragment.selectedTask = null;
            listFragment.shouldRefresh = true;
            listFragment.taskList.resetModes();
            listFragment.updateMoveToCompletedItem();
            listFragment.mWidgetHelper.hideProgress();
            listFragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());

        }

        // close the dialog whichever button was clicked
        dialog.dismiss();
    }
}
