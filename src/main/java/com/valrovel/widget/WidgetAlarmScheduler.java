/*
 * Schedules and cancels a repeating alarm that broadcasts a refresh action to the tasks-list
 * widget provider. Both methods first tell every placed widget that its list data changed. They
 * then build the same broadcast intent, with the same action, target and request code, and that
 * match is what lets cancelRefresh find the alarm that scheduleRefresh set.
 */
package com.valrovel.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fendeno.R;

import java.util.Calendar;

public class WidgetAlarmScheduler {
    private Context context;
    private final int requestCode = 0;
    /**
     * 43,200,000 ms is 12 × 60 × 60 × 1000. It serves as both the first delay and the repeat
     * period.
     */
    private final int intervalMillis = 43200000; // 12 hr

    public WidgetAlarmScheduler(Context context) {
        this.context = context;
    }

    public void scheduleRefresh() {
        Calendar cal = Calendar.getInstance();

        // start in 12 hours
        cal.add(Calendar.MILLISECOND, intervalMillis);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        ComponentName widgetTasksListProvider = new ComponentName(this.context.getApplicationContext(), WidgetTasksListProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetTasksListProvider);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_widget_tasks_list);

        Intent refreshIntent = new Intent(this.context, WidgetTasksListProvider.class);
        refreshIntent.setAction("com.valrovel.widget.REFRESH_LISTS");
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so the extras carry
        // the widget IDs that exist now.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, requestCode, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms follow wall-clock time and do not wake the device, so a broadcast due while
        // it sleeps waits until it wakes. A call at 08:00 first fires around 20:00 and then about
        // every 12 hours.
        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), intervalMillis, pendingIntent);
    }

    public void cancelRefresh() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        ComponentName widgetTasksListProvider = new ComponentName(this.context.getApplicationContext(), WidgetTasksListProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetTasksListProvider);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_widget_tasks_list);

        Intent refreshIntent = new Intent(this.context, WidgetTasksListProvider.class);
        refreshIntent.setAction("com.valrovel.widget.REFRESH_LISTS");
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, requestCode, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
