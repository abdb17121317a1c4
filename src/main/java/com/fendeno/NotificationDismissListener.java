/*
 * Dismiss button listener: marks the shown task as notified, saves it, enables periodic sync and
 * moves the activity on to the next task.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.model.SharedTask;

final class NotificationDismissListener implements View.OnClickListener {
	final NotificationFragment fragment;

	NotificationDismissListener(NotificationFragment notificationfragment) {
		fragment = notificationfragment;
	}

	@Override
	public void onClick(View view) {
		fragment.mAlertHelper.selectTask(fragment.taskId);
		// The task is looked up again by id and used without a null check, so it must still exist.
		SharedTask sharedTask = fragment.mTaskRepository.findById(fragment.taskId);
		sharedTask.setIsNotified(true);
		fragment.mTaskRepository.update6(sharedTask);
		fragment.synchronizeHelper.enablePeriodicSync(fragment.activity.getApplicationContext());
		fragment.activity.showNextTask();
	}
}
