/*
 * Carries out date reminders through the TaskListView callbacks. containsTask selects the tasks
 * still waiting for a reminder; showTasks opens the reminder screen on a batch, appendTasks posts
 * one status-bar notification per task, and selectTask removes one. clearTasks keeps a single
 * RTC_WAKEUP alarm to AlertReceiver set for the earliest of the two candidate times the task store
 * gives, and removeTask cancels and rearms it. The notification sound comes from the stored user.
 */
package com.valrovel.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.fendeno.NotificationActivity;
import com.fendeno.NotificationFragment;
import com.fendeno.R;
import com.valrovel.model.SharedTask;
import com.valrovel.model.TaskBase;
import com.valrovel.model.User;
import com.valrovel.receiver.AlertReceiver;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Date reminders: one AlarmManager alarm to AlertReceiver for the next alert or snooze time, and
 * the reminder screen or status-bar notifications when it comes.
 */
public class AlertHelper implements TaskListView {
    /**
     * Used through getApplicationContext for activities, notifications and alarms, so nothing is
     * tied to an activity's lifetime.
     */
    @Inject
    private Context mContext;

    /**
     * Supplies the next snoozed and next alerted task to clearTasks.
     */
    @Inject
    private SharedTaskStore mTaskRepository;

    @Inject
    private UserStore mUserRepository;

    /**
     * Opens the reminder screen on the first task; the others follow through showNextTask.
     */
    @Override
    public void showTasks(List<SharedTask> tasks) {
        if (tasks.isEmpty()) {
            return;
        }
        // All ids are passed in taskIds so the screen can step through them; taskId names the one
        // shown first.
        ArrayList<Integer> taskIds = new ArrayList<Integer>();
        for (SharedTask task : tasks) {
            taskIds.add(task.getTaskId());
        }
        Intent intent = new Intent(mContext.getApplicationContext(), NotificationActivity.class);
        intent.putExtra("taskId", taskIds.get(0).intValue());
        intent.putExtra("notificationType", NotificationFragment.TYPE_DATE);
        intent.putIntegerArrayListExtra("taskIds", taskIds);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK and
        // NO_HISTORY keep the reminder screen alone in its task and out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }

    /**
     * Posts one status-bar notification per task, under the task id.
     */
    @Override
    public void appendTasks(List<SharedTask> tasks) {
        NotificationManager nm = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (SharedTask task : tasks) {
            Intent intent = new Intent(mContext.getApplicationContext(), NotificationActivity.class);
            intent.putExtra("taskId", task.getTaskId().intValue());
            intent.putExtra("notificationType", NotificationFragment.TYPE_DATE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The task id as request code gives each task its own PendingIntent; a second reminder
            // for the same task updates its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext.getApplicationContext(), task.getTaskId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(mContext.getApplicationContext())
                    .setContentTitle("EveryDay")
                    .setTicker(task.getTitle())
                    .setContentText(task.getTitle())
                    .setSmallIcon(R.drawable.ic_snooze_notification_small)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_snooze_notification))
                    .setSound(getNotificationUri())
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            // The task id as notification id lets selectTask cancel it and makes a repeat replace
            // rather than stack.
            nm.notify(task.getTaskId().intValue(), notification);
        }
    }

    /**
     * True while the task still waits for its reminder.
     */
    @Override
    public boolean containsTask(TaskBase task) {
        // All five conditions must hold; a completed, deleted, moved or already notified task no
        // longer counts.
        return task.getIsAlertSet()
                && !task.getIsCompleted()
                && !task.getIsDeleted()
                && !task.getIsMovedToCompleted()
                && !task.getIsNotified();
    }

    /**
     * Cancels the armed alarm and arms the next one among the tasks still waiting.
     */
    @Override
    public void removeTask(int taskId) {
        // The alarm intent differs only in extras, so this cancels the single armed alarm whatever
        // task id it carried.
        getAlarmManager().cancel(getAlertPendingIntent(taskId));
        clearTasks();
    }

    /**
     * Removes the task's status-bar notification.
     */
    @Override
    public void selectTask(int taskId) {
        NotificationManager nm = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(taskId);
    }

    @Override
    public void showEmptyState() {
    }

    /**
     * Arms the alarm for the earliest pending snooze or alert time, or cancels it when none is
     * left.
     */
    @Override
    public void clearTasks() {
        // findFirst is read by its snooze date and findLast by its alert date.
        SharedTask snoozed = mTaskRepository.findFirst();
        SharedTask alerted = mTaskRepository.findLast();
        SharedTask next = alerted;
        Long time = alerted != null ? alerted.getAlertDate() : null;
        // The earlier time wins, ties going to the alert: alert 1000 and snooze 900 arms at 900
        // for the snoozed task; snooze 1200 keeps 1000. With no alerted task, any snoozed one is
        // used.
        if (snoozed != null && (time == null || snoozed.getSnoozeDate() < time)) {
            next = snoozed;
            time = snoozed.getSnoozeDate();
        }
        if (next == null) {
            // The id is irrelevant here: matching ignores extras, so this cancels whatever alarm
            // is set.
            getAlarmManager().cancel(getAlertPendingIntent(0));
        } else {
            // RTC_WAKEUP wakes the device at this wall-clock time in milliseconds; setting the
            // same PendingIntent again replaces the earlier alarm.
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, time, getAlertPendingIntent(next.getTaskId()));
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * One alarm at a time: the same request code each time, so arming replaces the earlier alarm.
     */
    private PendingIntent getAlertPendingIntent(int taskId) {
        Intent intent = new Intent(mContext.getApplicationContext(), AlertReceiver.class);
        intent.putExtra("taskId", taskId);
        return PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Uri getNotificationUri() {
        User user = mUserRepository.getUser();
        // Only pro users get their chosen sound; a null or empty choice falls back to the default
        // notification ringtone.
        String sound = user.getIsPro() ? user.getNotificationSound() : null;
        if (sound == null || sound.isEmpty()) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse(sound);
    }
}
