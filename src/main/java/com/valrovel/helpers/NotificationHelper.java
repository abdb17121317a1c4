/*
 * Implements GeofenceHelper by turning geofence events into system notifications and by building
 * Play services geofences for tasks. checkTaskLocation reloads the task from SharedTaskStore. If
 * the task no longer qualifies, its geofence is removed; otherwise a notification that opens
 * NotificationActivity is posted under the task ID, with a sound chosen from the stored user's
 * settings. createGeofenceForTask maps a task's stored type, ID, coordinates and radius onto
 * createGeofence. All four collaborators are field-injected and must be set before any method
 * runs.
 */
package com.valrovel.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.fendeno.NotificationActivity;
import com.fendeno.NotificationFragment;
import com.fendeno.R;
import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.enumerator.LocationNotificationType;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

public class NotificationHelper implements GeofenceHelper {
    @Inject
    private Context mContext;

    @Inject
    private GeofenceRemover mGeofenceRemover;

    @Inject
    private UserStore mUserRepository;

    @Inject
    private SharedTaskStore mTaskRepository;

    public NotificationHelper() {
    }

    @Override
    public void checkTaskLocation(int taskId) {
        SharedTask item = mTaskRepository.findById(taskId);
        // make sure the conditions are right again
        if (item == null
                || !item.getIsLocationSet()
                || item.getIsCompleted()
                || item.getIsDeleted()) {
            // ensure the task removed from geofence set
            mGeofenceRemover.removeGeofence(String.valueOf(taskId));
        } else {
            // only notify if the task was not modified within the last minute
            Long now = DateUtils.currentSecondUtc() - 60000L;
            // A task modified after the cutoff is skipped silently, and its geofence stays
            // registered.
            if (item.getPersonalValuesModificationDate() <= now) {

                Intent intent = new Intent(mContext.getApplicationContext(), NotificationActivity.class);
                intent.putExtra("taskId", item.getTaskId());
                intent.putExtra("notificationType", NotificationFragment.TYPE_LOCATION);
                // NEW_TASK is required to start an activity from a non-activity context.
                // CLEAR_TASK together with it replaces any existing task, and NO_HISTORY keeps the
                // screen off the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Using the task ID as the request code gives one PendingIntent per task, and
                // FLAG_UPDATE_CURRENT refreshes its extras if one already exists.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext.getApplicationContext(), item.getTaskId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Bitmap notificationLargeIcon = loadNotificationBitmap();
                Uri alarmSound = getNotificationUri();

                Notification notification = new NotificationCompat.Builder(mContext.getApplicationContext())
                        .setContentTitle("EveryDay")
                        .setTicker(item.getTitle())
                        .setContentText(item.getTitle())
                        .setSmallIcon(R.drawable.ic_snooze_notification_small)
                        .setLargeIcon(notificationLargeIcon)
                        .setSound(alarmSound)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();

                NotificationManager nm = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification ID equals the task ID, so a repeat trigger for the same task
                // replaces its earlier notification instead of stacking.
                nm.notify(item.getTaskId().intValue(), notification);
            }
        }
    }

    @Override
    public void showLocationOffNotice() {
        Notification notification = new NotificationCompat.Builder(mContext.getApplicationContext())
                .setContentTitle(mContext.getResources().getString(R.string.message_location_turn_off))
                .setContentText(mContext.getResources().getString(R.string.message_location_notification_turn_off))
                .setSmallIcon(R.drawable.ic_snooze_notification_small)
                .setAutoCancel(true)
                .build();

        NotificationManager nm = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the fixed ID 0, so repeated location-off warnings replace one another.
        nm.notify(0, notification);
    }

    @Override
    public Geofence createGeofenceForTask(SharedTask item) {
        // fromKey converts the stored key into a type; a type that is neither ARRIVING nor LEAVING
        // makes createGeofence return null.
        return createGeofence(LocationNotificationType.fromKey(item.getLocationNotificationType()), item.getTaskId().toString(), item.getLocationLatitude(), item.getLocationLongitude(), item.getLocationRadius());
    }

    @Override
    public Geofence createGeofence(LocationNotificationType locationNotificationType, String id, double locationLatitude, double locationLongitude, double locationRadius) {
        Geofence geofence = null;
        // Transition 1 is GEOFENCE_TRANSITION_ENTER and 2 is GEOFENCE_TRANSITION_EXIT in the Play
        // services Geofence API, and an expiration of -1 is NEVER_EXPIRE.
        if (LocationNotificationType.ARRIVING == locationNotificationType) {
            geofence = new Geofence.Builder()
                    .setRequestId(id)
                    .setTransitionTypes(1)
                    .setCircularRegion(locationLatitude, locationLongitude, (float) locationRadius)
                    .setExpirationDuration(-1L)
                    .build();
        } else if (LocationNotificationType.LEAVING == locationNotificationType) {
            geofence = new Geofence.Builder()
                    .setRequestId(id)
                    .setTransitionTypes(2)
                    .setCircularRegion(locationLatitude, locationLongitude, (float) locationRadius)
                    .setExpirationDuration(-1L)
                    .build();
        }
        // Null for any other type, including null.
        return geofence;
    }

    private Bitmap loadNotificationBitmap() {
        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getApplicationContext()
                .getResources(), R.drawable.ic_snooze_notification);
        return largeIcon;
    }

    private Uri getNotificationUri() {
        User user = mUserRepository.getUser();
        Uri alarmSound;
        // Only pro users get a custom sound. A null or empty stored value falls back to the
        // default notification tone, and non-pro users always get that default.
        if (user.getIsPro()) {
            String soundStr = user.getNotificationSound();
            if (soundStr == null || soundStr.isEmpty()) {
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                alarmSound = Uri.parse(soundStr);
            }
        } else {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return alarmSound;
    }
}
