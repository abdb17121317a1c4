/*
 * Handles an alert broadcast for one task. If the task exists and the alert helper still holds it,
 * the receiver loads the tasks modified since the task's snooze or alert date. It then shows them
 * full screen or appends them, depending on a stored preference.
 */
package com.valrovel.receiver;

import android.content.Context;
import android.content.Intent;

import com.valrovel.helpers.TaskListView;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.google.inject.Inject;

import java.util.List;

import roboguice.receiver.RoboBroadcastReceiver;

public class AlertReceiver extends RoboBroadcastReceiver{

	@Inject
	private SharedTaskStore taskRepository;

    @Inject
    private TaskListView alertHelper;

    @Inject
    private Context mContext;
	
	@Override
	public void handleReceive( Context context, Intent intent ){
		// A missing "taskId" extra yields 0, which is still passed to findById.
		int taskId = intent.getIntExtra( "taskId", 0 );
		SharedTask task = taskRepository.findById( taskId );
		if( task != null && alertHelper.containsTask(task) ){
            List<SharedTask> alertList;
            // The snooze date takes precedence, so a snoozed task collects changes from the snooze
            // time rather than the original alert time.
            if (task.getSnoozeDate() != null) {
                alertList = taskRepository.findModifiedSince(task.getSnoozeDate());
            } else {
                alertList = taskRepository.findModifiedSince(task.getAlertDate());
            }

            if (isFullScreenEnabled()) {
                alertHelper.showTasks( alertList );
            } else {
                alertHelper.appendTasks( alertList );
            }
		}
        // Runs after the if block, so the helper's list is emptied even when the task was not
        // found or not held.
        alertHelper.clearTasks();
    }

    private boolean isFullScreenEnabled() {
        // The flag is read on every broadcast and is false when the preference was never written.
        return mContext.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE)
                .getBoolean("NotificationsFullScreen", false);
    }

}
