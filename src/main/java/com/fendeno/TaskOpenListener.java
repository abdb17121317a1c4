/*
 * Open button listener: marks the task notified and saves it, enables periodic sync, then opens
 * TaskDetailsActivity for the task and closes the notification activity with a slide transition.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;

import com.valrovel.model.SharedTask;

final class TaskOpenListener implements View.OnClickListener {
	final NotificationFragment fragment;

	TaskOpenListener(NotificationFragment notificationfragment) {
		fragment = notificationfragment;
	}

	@Override
	public void onClick(View view) {
		fragment.mAlertHelper.selectTask(fragment.taskId);
		SharedTask sharedTask = fragment.mTaskRepository.findById(fragment.taskId);
		sharedTask.setIsNotified(true);
		fragment.mTaskRepository.update6(sharedTask);
		fragment.synchronizeHelper.enablePeriodicSync(fragment.activity.getApplicationContext());
		Intent intent = new Intent(fragment.activity.getApplicationContext(), TaskDetailsActivity.class);
		// The extras give the details screen the task id and fromNotification=true.
		intent.putExtra("taskId", sharedTask.getTaskId());
		intent.putExtra("fromNotification", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fragment.startActivity(intent);
		// overridePendingTransition comes right after finish, so the slide animations apply to
		// this closing transition.
		fragment.activity.finish();
		fragment.activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}
}
