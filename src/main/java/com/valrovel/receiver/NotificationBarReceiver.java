/*
 * Maintains a persistent, minimum-priority notification that shows today's task count and an
 * add-task button. Each broadcast rereads the user's setting. When the bar is disabled, the
 * existing notification is cancelled. Otherwise a RemoteViews layout is filled with today's
 * completed count plus the repository's incomplete count, and two pending intents are attached:
 * the button opens the add-task activity, and the notification body opens the main screen on
 * today's dates list. The notification is posted under a fixed tag and id, so each broadcast
 * updates the same entry.
 */
package com.valrovel.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fendeno.MainActivity;
import com.fendeno.NotificationBarActivity;
import com.fendeno.R;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;

public class NotificationBarReceiver extends RoboBroadcastReceiver {

    @Inject
    public UserStore mUserRepository;
    @Inject
    public SharedTaskStore mTaskRepository;
    @Inject
    Context mContext;

    /**
     * The same tag and id are used for notify and cancel. Reposting replaces the notification
     * instead of adding another, and disabling removes it. The tag keeps the bar apart from the
     * reminders, which are posted untagged under their task ids.
     */
    private final String notificationTag = "notificationBar";
    private final int notificationId = 1;

    @Override
    public void handleReceive(Context context, Intent i) {

        if (!mUserRepository.getUser().getIsNotificationsBarEnabled()) {
            //disable notification bar
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationTag, notificationId);
        } else {
            //enable notification bar
            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.remote_view_notification);

            // Both bounds come from the same TODAY range helper, so the completed count covers
            // exactly today.
            Long startToday = DateUtils.startMillisForType(DatesListType.TODAY);
            Long endToday = DateUtils.endMillisForType(DatesListType.TODAY);
            int completeCount = mTaskRepository.countCompletedInRange(startToday, endToday);
            // Only today's start is passed here, while the completed count above uses both bounds.
            int incompleteCount = mTaskRepository.countByUser(startToday);
            // For example, 3 completed and 2 incomplete give 5, shown as the today label followed
            // by " 5"; a total of 0 shows the no-tasks text instead.
            int todaySum = completeCount + incompleteCount;

            if (todaySum == 0){
                remoteView.setTextViewText(R.id.txt_notification_task_title, mContext.getResources().getString(R.string.no_tasks_today));
            } else {
                remoteView.setTextViewText(R.id.txt_notification_task_title, mContext.getResources().getString(R.string.today) + " " + todaySum);
            }

            Intent addTaskIntent = new Intent(mContext.getApplicationContext(), NotificationBarActivity.class);
            // A receiver has no activity task of its own, so NEW_TASK is needed to start an
            // activity. CLEAR_TASK starts it in a fresh task, and NO_HISTORY drops it from the
            // back stack once the user leaves.
            addTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            addTaskIntent.putExtra("ACTION_TYPE", 1);

            // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so the extras set
            // above are the ones delivered.
            PendingIntent addTaskPendingIntent = PendingIntent.getActivity(mContext, 1, addTaskIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            remoteView.setOnClickPendingIntent(R.id.imgbtn_notification_add_task, addTaskPendingIntent);

            Intent mainIntent = new Intent(mContext, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("contentMenuType", ContentMenuType.DATES.getValue());
            mainIntent.putExtra("datesListType", DatesListType.TODAY.getValue());
            // Request code 0 here and 1 above keep the two pending intents separate entries.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext())
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContent(remoteView)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(mainPendingIntent);
            notification = builder.build();
            // FLAG_ONGOING_EVENT stops the user from swiping the bar away; it is removed by the
            // cancel call in the disabled branch.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            NotificationManager mNotificationManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationTag, notificationId, notification);

        }
    }

}
