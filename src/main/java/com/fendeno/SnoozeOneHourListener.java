package com.fendeno;

import android.view.View;

/**
 * Snooze button listener: selects the task, reschedules it one hour ahead through scheduleSnooze,
 * then shows the next task.
 */
final class SnoozeOneHourListener implements View.OnClickListener {
	final NotificationFragment fragment;

	SnoozeOneHourListener(NotificationFragment notificationfragment) {
		fragment = notificationfragment;
	}

	@Override
	public void onClick(View view) {
		// 3600000 ms = 60 × 60 × 1000.
		final int oneHourInMillis = 3600000;
		fragment.mAlertHelper.selectTask(fragment.taskId);
		fragment.scheduleSnooze(oneHourInMillis);
		fragment.activity.showNextTask();
	}
}
