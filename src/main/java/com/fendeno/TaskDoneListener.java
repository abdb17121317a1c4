/*
 * Done button listener: marks the task complete, handles repeats and geofences, saves it,
 * broadcasts a notification-bar action and moves on to the next task. A repeating task is first
 * checked against the user's task limit, and if the limit is reached only a billing dialog is
 * shown. When the task or its list is missing, the click does nothing.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;

import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;

final class TaskDoneListener implements View.OnClickListener {
	final NotificationFragment fragment;

	TaskDoneListener(NotificationFragment notificationfragment) {
		fragment = notificationfragment;
	}
	@Override
	public void onClick(View view) {
		SharedTask sharedTask = fragment.mTaskRepository.findById(fragment.taskId);
		// The list is read only when the task exists, so neither null case throws; both skip the
		// whole body.
		SharedList sharedList = sharedTask != null ? sharedTask.getSharedList() : null;
		if (sharedTask != null && sharedList != null) {
			Long currentUtcSecond = DateUtils.currentSecondUtc();
			// Only repeating tasks pass through copyTask below, so only they are checked against
			// the user's task limit first.
			boolean repeatTask = sharedTask.getRepeatType() != TaskRepeatType.NONE;
			if (repeatTask) {
				User user = fragment.mUserRepository.getUser();
				int tasksInList = fragment.mTaskRepository.countByListId(sharedList.getSharedListId());
				// When the list already holds at least the limit, e.g. a limit of 20 with 20
				// tasks, the billing dialog is shown and nothing is changed; shared lists get
				// their own message.
				if (user.getMaxCurrentTasks() <= tasksInList) {
					BillingFeatureDialog billingDialogFragment = new BillingFeatureDialog();
					if (sharedList.getIsShared()) {
						billingDialogFragment.setMessageResId2(R.string.billing_feature_shared_tasks);
					} else {
						billingDialogFragment.setMessageResId2(R.string.billing_feature_tasks);
					}
					billingDialogFragment.show(fragment.getFragmentManager(), "billingDialogFragment");
					return;
				}
			}
			sharedTask.setIsCompleted(true);
			sharedTask.setCompletionDate(currentUtcSecond);
			if (sharedTask.getIsLocationSet()) { // Location based task: remove it from the geofence list.
				fragment.mGeofenceRemover.setInProgress(false);
				fragment.mGeofenceRemover.removeGeofence(sharedTask.getTaskId().toString());
			}
			if (repeatTask) {
				// copyTask is called while the task still carries its repeat type; the repeat type
				// is then cleared on this task only.
				fragment.taskHelper.copyTask(sharedTask);
				sharedTask.setRepeatType(TaskRepeatType.NONE);
				sharedTask.setDateModificationDate(currentUtcSecond);
				fragment.mAlertHelper.clearTasks();
			}
			fragment.mAlertHelper.selectTask(fragment.taskId);
			fragment.taskHelper.updateCompletedTask(sharedTask);
			// These changes are made after updateCompletedTask, and updateTask then persists the task
			// with its sync flag cleared.
			sharedTask.setModificationDate(currentUtcSecond);
			sharedTask.setIsSynchronize(false);
			fragment.mTaskRepository.update6(sharedTask);

			Intent intent = new Intent();
			// An intent with only this action string is broadcast, so any receiver registered for
			// the action gets it.
			intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
			fragment.getActivity().sendBroadcast(intent);

			// Progress is hidden and periodic sync enabled before the activity moves on to the
			// next task.
			fragment.mWidgetHelper.hideProgress();
			fragment.synchronizeHelper.enablePeriodicSync(fragment.activity.getApplicationContext());
			fragment.activity.showNextTask();
		}
	}
}
