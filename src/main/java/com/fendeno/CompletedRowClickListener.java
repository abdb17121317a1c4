/*
 * Restores a completed task to the current tasks when its checkbox in the completed list is
 * tapped. The tapped view's list position gives a Settings summary whose getPageSize value serves
 * as the task id. If that task is still completed, the restore is either blocked by the user's
 * current-task limit or carried out: the task is reset, saved, given its geofence back and
 * reordered, and then the completed list reloads.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;

import com.valrovel.adapter.TaskCheckboxListener;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.items.Settings;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.google.android.gms.location.Geofence;

class CompletedRowClickListener implements TaskCheckboxListener {

    final CompletedTasksFragment fragment;

    CompletedRowClickListener(CompletedTasksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckboxClick(View buttonView) {
        // Until the loader delivers its first adapter there are no rows, so taps are ignored.
        if (fragment.adapter != null) {
            int position = fragment.listView.getPositionForView(buttonView);
            Settings summary = (Settings) fragment.adapter.getItem(position);
            SharedTask task = fragment.mTaskRepository.findById(summary.getPageSize());
            if (task.getIsCompleted()) {
                User user = fragment.mUserRepository.getUser();
                int count = fragment.mTaskRepository.countByListId(fragment.taskListId);
                // The limit counts tasks already in the list. For example, with getMaxCurrentTasks
                // of 50 and 50 counted, the billing dialog appears instead and the swipe state
                // ends.
                if (user.getMaxCurrentTasks() <= count) {
                    BillingFeatureDialog dialog = new BillingFeatureDialog();
                    if (fragment.contentMenuType == ContentMenuType.SHARED)
                        dialog.setMessageResId2(R.string.billing_feature_shared_tasks);
                    else
                        dialog.setMessageResId2(R.string.billing_feature_tasks);
                    dialog.show(fragment.getActivity().getSupportFragmentManager(), "billingDialogFragment");
                    fragment.endSwipe();
                } else {

                    // A single timestamp feeds both the modification and the completion date, so
                    // the two match exactly.
                    Long utcCurrent = DateUtils.currentSecondUtc();
                    task.setModificationDate(utcCurrent);
                    task.setIsMovedToCompleted(false);
                    task.setIsCompleted(false);
                    task.setCompletionDate(utcCurrent);
                    task.setIsSynchronize(false);
                    // Every field is set before update6, so one write stores them together.
                    fragment.mTaskRepository.update6(task);
                    // A task with a location gets a new geofence built and added, with the
                    // requester's in-progress flag cleared first.
                    if (task.getIsLocationSet()) {
                        Geofence geofence = fragment.mLocationHelper.createGeofenceForTask(task);
                        fragment.mGeofenceRequester.setInProgress(false);
                        fragment.mGeofenceRequester.addGeofence(geofence);
                    }
                    // These helper calls come after update6 has stored the task.
                    fragment.mTaskHelper.restoreTask(task.getParent());
                    fragment.mTaskHelper.updateTaskOrder(task);
                    // Restarting loader 0 rebuilds the completed list through onCreateLoader and
                    // onLoadFinished.
                    fragment.getLoaderManager().restartLoader(0, null, fragment);
                    fragment.notSwiping = true;
                    MainActivity activity = fragment.getMainActivity();
                    fragment.mWidgetHelper.hideProgress();
                    Intent intent = new Intent();
                    // The swipe path and the uncomplete dialog send this same broadcast action
                    // after a task's completion state changes.
                    intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
                    activity.sendBroadcast(intent);
                    activity.refreshDrawerFragment();
                    fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
                }
            }
        }
    }
}
