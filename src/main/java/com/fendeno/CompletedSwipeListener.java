/*
 * Drives swipe gestures on the completed list, where a finished swipe restores the task to the
 * current tasks. onSwipeBegin records the swiped row's task id in the fragment's swipePosition,
 * isSwipeLocked acts on that id, and resetSwipe clears it. The fragment's notSwiping flag tracks
 * whether a swipe is under way. The restore steps match CompletedRowClickListener, except that the
 * reload goes through postReload and success is reported in the return value.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.items.PanelViewHolder;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.view.TaskSwipeController;
import com.google.android.gms.location.Geofence;

class CompletedSwipeListener implements TaskSwipeController {

    final CompletedTasksFragment fragment;

    CompletedSwipeListener(CompletedTasksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSwipeBegin(int x, int y, View v) {
        // A swipe starts only over a row. The view's tag must be a PanelViewHolder, and its task
        // id becomes swipePosition.
        int position = fragment.listView.pointToPosition(x, y);
        // A point outside any row returns false, so the list treats the touch as no swipe.
        boolean handled = false;
        if (position != ListView.INVALID_POSITION) {
            fragment.notSwiping = false;
            Object tag = v.getTag();
            PanelViewHolder viewHolder = (PanelViewHolder) tag;
            fragment.swipePosition = viewHolder.taskId;
            handled = true;
        }
        return handled;
    }

    /**
     * Clears the swipe record. It is also called after the billing dialog, so a blocked restore
     * leaves no swipe pending.
     */
    @Override
    public void resetSwipe() {
        fragment.swipePosition = null;
        fragment.notSwiping = true;
    }

    /**
     * Performs the restore for the swiped task. It returns true only when the task exists, is
     * completed and the user is under the current-task limit, and false in every other case.
     */
    @Override
    public boolean isSwipeLocked() {
        boolean result = false;
        // swipePosition holds a task id set in onSwipeBegin, not a list position, so it goes
        // straight to findById.
        SharedTask task = fragment.mTaskRepository.findById(fragment.swipePosition);
        if (task != null) {
            boolean completed = task.getIsCompleted();
            if (completed) {
                User user = fragment.mUserRepository.getUser();
                int count = fragment.mTaskRepository.countByListId(fragment.taskListId);
                // For example, with a limit of 20 and 20 tasks in the list, the dialog is shown
                // and the swipe is reset with no change to the task.
                if (user.getMaxCurrentTasks() <= count) {
                    BillingFeatureDialog dialog = new BillingFeatureDialog();
                    if (fragment.contentMenuType == ContentMenuType.SHARED)
                        dialog.setMessageResId2(R.string.billing_feature_shared_tasks);
                    else
                        dialog.setMessageResId2(R.string.billing_feature_tasks);
                    dialog.show(fragment.getActivity().getSupportFragmentManager(), "billingDialogFragment");
                    resetSwipe();
                } else {

                    Long utcCurrent = DateUtils.currentSecondUtc();
                    task.setModificationDate(utcCurrent);
                    task.setIsMovedToCompleted(false);
                    task.setIsCompleted(false);
                    task.setCompletionDate(utcCurrent);
                    task.setIsSynchronize(false);
                    fragment.mTaskRepository.update6(task);
                    if (task.getIsLocationSet()) {
                        Geofence geofence = fragment.mLocationHelper.createGeofenceForTask(task);
                        fragment.mGeofenceRequester.setInProgress(false);
                        fragment.mGeofenceRequester.addGeofence(geofence);
                    }
                    fragment.mTaskHelper.restoreTask(task.getParent());
                    fragment.mTaskHelper.updateTaskOrder(task);
                    // postReload defers the rebuild to a Handler post, so it runs after this swipe
                    // callback returns rather than inside it.
                    fragment.postReload();
                    // The swipe record is cleared here just as resetSwipe would clear it, leaving
                    // the fragment ready for the next gesture.
                    fragment.swipePosition = null;
                    fragment.notSwiping = true;
                    MainActivity activity = fragment.getMainActivity();
                    fragment.mWidgetHelper.hideProgress();
                    Intent intent = new Intent();
                    intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
                    activity.sendBroadcast(intent);
                    activity.refreshDrawerFragment();
                    fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
                    result = true;
                }
            }
        }
        return result;
    }
}
