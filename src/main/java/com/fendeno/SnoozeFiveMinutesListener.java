/*
 * Snooze button listener: selects the task in the alert helper, reschedules it 5 minutes ahead
 * through scheduleSnooze, then shows the next task.
 */
package com.fendeno;

import android.view.View;

final class SnoozeFiveMinutesListener implements View.OnClickListener
{
    final NotificationFragment fragment;
    
    SnoozeFiveMinutesListener(final NotificationFragment notificationfragment)
    {
        fragment = notificationfragment;
    }
    
    @Override
    public void onClick(View view)
    {
        // 300000 ms = 5 × 60 × 1000; the int is widened to long when passed to scheduleSnooze.
        final int fiveMinutesInMillis = 300000;
        fragment.mAlertHelper.selectTask(fragment.taskId);
        fragment.scheduleSnooze(fiveMinutesInMillis);
        fragment.activity.showNextTask();
    }
}
