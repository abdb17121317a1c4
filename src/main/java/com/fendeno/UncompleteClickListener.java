/*
 * Handles a confirmation dialog of the dates list. The negative button only dismisses it. Any
 * other button archives the fragment's selected task, refreshes the list and the drawer,
 * broadcasts the notification-bar action and turns periodic sync back on.
 */
package com.fendeno;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrovel.model.SharedTask;

class UncompleteClickListener implements DialogInterface.OnClickListener {

    final DatesContentFragment listFragment;

    UncompleteClickListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {

        if (button == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();

        } else {
            // selectedTask has to be set when this dialog is answered, since its task id is read
            // without a null check; the task itself is then loaded fresh from the repository.
            SharedTask task = listFragment.mTaskRepository.findById(listFragment.selectedTask.getTaskId());
            listFragment.mTaskHelper.archiveTask(task);
            listFragment.postRefresh();
            listFragment.shouldRefresh = true;
            listFragment.mWidgetHelper.hideProgress();
            MainActivity activity = listFragment.getMainActivity();
            Intent intent = new Intent();
            intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            activity.sendBroadcast(intent);
            activity.refreshDrawerFragment();
            listFragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
        }
    }
}
