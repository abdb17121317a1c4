package com.fendeno;

import android.view.View;

/**
 * Snooze button listener: selects the task, pushes it 24 hours ahead through scheduleSnooze, then
 * shows the next task.
 */
final class SnoozeOneDayListener implements View.OnClickListener
{
	final NotificationFragment fragment;

	SnoozeOneDayListener(NotificationFragment notificationfragment)
	{
		fragment = notificationfragment;
	}
	
	@Override
	public void onClick(View view)
	{
		// 86400000 ms = 24 × 3600 × 1000, which still fits in an int.
		final int oneDayInMillis = 86400000;
        fragment.mAlertHelper.selectTask(fragment.taskId);
        fragment.scheduleSnooze(oneDayInMillis);
        fragment.activity.showNextTask();
	}
}
