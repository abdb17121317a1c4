/*
 * Handles the confirmation dialog for deleting completed tasks. On yes it calls the task helper
 * for the list and, when the returned count is above zero, reloads the completed list and its
 * menu. A toast reports the count either way, and the dialog is dismissed whichever button was
 * pressed.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final CompletedTasksFragment fragment;

    DeleteClickListener(CompletedTasksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {

        if (button == DialogInterface.BUTTON_POSITIVE) {
            // The value returned by getPriorityScore is used as the number of deleted tasks and is
            // formatted into the message.
            int deletedCount = fragment.mTaskHelper.getPriorityScore(fragment.taskListId);
            if (deletedCount > 0) {
                fragment.getLoaderManager().restartLoader(0, null, fragment);
                fragment.updateMenu();
                fragment.mWidgetHelper.hideProgress();
                fragment.mSynchronizeHelper.enablePeriodicSync(fragment.getActivity());
            }
            Toast.makeText(fragment.getMainActivity(), String.format(fragment.getString(R.string.message_deleted_completed_tasks), deletedCount), Toast.LENGTH_LONG).show();
        }
        // close the dialog whichever button was clicked
        dialog.dismiss();
    }
}
