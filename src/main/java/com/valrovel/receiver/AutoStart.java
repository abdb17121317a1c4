/*
 * Runs on BOOT_COMPLETED to restore state that a restart drops. It registers one geofence per
 * unfinished task and clears the alert helper's list. It then fires the app's notification-bar
 * broadcast and schedules the widget refresh alarm again. Broadcasts with any other action are
 * ignored.
 */
package com.valrovel.receiver;

import android.content.Context;
import android.content.Intent;

import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.TaskListView;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.widget.WidgetAlarmScheduler;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.receiver.RoboBroadcastReceiver;

public class AutoStart extends RoboBroadcastReceiver {

	@Inject
	private SharedTaskStore mTaskRepository;
	@Inject
    private GeofenceRequester mGeofenceRequester;

    @Inject
    private TaskListView mAlertHelper;
    @Inject
    private GeofenceHelper mLocationHelper;

    @Override
	public void handleReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			List<SharedTask> tasks = mTaskRepository.findUnfinished();
			
			// A null or empty task list only skips geofence registration; the clearing, broadcast
			// and alarm steps below still run.
			if( tasks != null && tasks.size() > 0 ){
				ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();
				for( SharedTask t : tasks ){
					// The list holds the geofences in the same order as the tasks, one each.
					geofenceList.add( mLocationHelper.createGeofenceForTask(t) );
				}
				
				// Resets the requester's in-progress flag right before the add call, within the
				// same boot broadcast.
				mGeofenceRequester.setInProgress(false);
				mGeofenceRequester.addGeofences(geofenceList);
			}

            mAlertHelper.clearTasks();

            Intent i = new Intent();
            // App-defined action with no extras; whatever listens for it does the actual
            // notification bar update.
            i.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            context.sendBroadcast( i );

            //re-schedule update for widgets
            WidgetAlarmScheduler alarm = new WidgetAlarmScheduler( context.getApplicationContext() );
            alarm.scheduleRefresh();

        }
    }
}
