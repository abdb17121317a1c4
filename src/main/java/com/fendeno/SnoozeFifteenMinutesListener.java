/*
 * Snooze button listener: selects the task in the alert helper, reschedules it 15 minutes ahead
 * through scheduleSnooze, then shows the next task.
 */
package com.fendeno;

import android.view.View;

final class SnoozeFifteenMinutesListener implements View.OnClickListener {
	final NotificationFragment fragment;

	SnoozeFifteenMinutesListener(NotificationFragment notificationfragment) {
		fragment = notificationfragment;
	}

	@Override
	public void onClick(View view) {
		// 900000 ms = 15 × 60 × 1000.
		final int fifteenMinutesInMillis = 900000;
		fragment.mAlertHelper.selectTask(fragment.taskId);
		fragment.scheduleSnooze(fifteenMinutesInMillis);
		fragment.activity.showNextTask();
	}
}
