/*
 * Drives reminders end to end in Robolectric: each test stores tasks through the injected
 * SharedTaskStore, lets the app arm its AlertReceiver alarm or sends it a broadcast, then opens
 * NotificationActivity from the started activity or from the posted notification's content intent.
 * The list made in setUp is the one every task here belongs to. deliverAlarm finds the armed alarm
 * with nextAlertAlarm, asserts its time, fires its PendingIntent and idles. openReminder then
 * asserts that the reminder intent names NotificationActivity before building the screen. After
 * each click the tests read the store, the notification manager and the alarm manager again to see
 * what changed.
 */
package com.valrovel.receiver;

import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendeno.NotificationActivity;
import com.fendeno.R;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.TaskListView;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.android.gms.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/**
 * Reminders as Android drives them: the armed alarm or a broadcast is delivered to the app's
 * receiver, and the reminder screen or notification it shows is used.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * Robolectric application used to send broadcasts, read preferences and get the notification
     * and alarm services.
     */
    private Application app;
    private SharedTaskStore tasks;
    /**
     * The one list every task in these tests belongs to.
     */
    private SharedList list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tasks = inject(SharedTaskStore.class);
        list = new SharedList();
        list.setName("Home");
        // The list is saved before any task is added, so the tasks made by addTask point to a
        // stored list.
        inject(SharedListStore.class).add(list);
    }

    @Test
    public void alarmOpensReminderScreenAndSnoozeArmsNextAlarm() {
        // With the full-screen flag on, the fired alarm starts the reminder screen, which is why
        // the next started activity is read below instead of a notification.
        fullScreen(true);
        SharedTask task = addTask("Call Ann", nextMinute(2));
        alerts().clearTasks();

        // deliverAlarm also asserts that the armed alarm is for this task's alert date.
        deliverAlarm(task.getAlertDate());
        NotificationActivity screen = openReminder(shadowOf(app).getNextStartedActivity());
        assertEquals("Call Ann", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());

        screen.findViewById(R.id.ll_snooze_later).performClick();
        screen.findViewById(R.id.btn_snooze_15_minutes).performClick();
        SharedTask snoozed = tasks.findById(task.getTaskId());
        // A 15-minute snooze is the current UTC minute plus 900000 ms (15 × 60000); a minute start
        // of 1000000 gives 1900000. The assert needs the minute not to roll over between the click
        // and this line.
        assertEquals(DateUtils.currentMinuteUtc() + 900000L, snoozed.getSnoozeDate().longValue());
        // The AlertReceiver alarm is re-armed for the snooze date.
        assertEquals(snoozed.getSnoozeDate().longValue(), nextAlertAlarm().triggerAtTime);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void doneFromReminderNotificationCompletesTaskAndBarCountFollows() {
        // The bar setting lives on the stored user, so it is read, changed and written back whole.
        User user = users().getUser();
        user.setIsNotificationsBarEnabled(true);
        users().setUser(user);
        // Two tasks due today, one without an alarm and one with, make the bar count 2.
        dueToday(addTask("Water plants", null));
        SharedTask task = dueToday(addTask("Pay rent", nextMinute(3)));

        // Custom action that makes the app rebuild the bar notification; idle lets the receiver
        // finish first.
        app.sendBroadcast(new Intent("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR"));
        idle();
        assertEquals(app.getString(R.string.today) + " 2", barText());
        // The bar is posted under tag notificationBar and id 1, and its content intent opens the
        // Today dates list.
        Intent today = shadowOf(shadowOf(notifications()).getNotification("notificationBar", 1).contentIntent).getSavedIntent();
        assertEquals(DatesListType.TODAY.getValue(), today.getIntExtra("datesListType", -1));

        alerts().clearTasks();
        deliverAlarm(task.getAlertDate());
        // The reminder is posted under the task id, with no tag.
        Notification reminder = shadowOf(notifications()).getNotification(task.getTaskId());
        assertNotNull(reminder);
        // Without the full-screen flag the reminder arrives as a notification, so the screen is
        // opened from its content intent.
        NotificationActivity screen = openReminder(shadowOf(reminder.contentIntent).getSavedIntent());
        screen.findViewById(R.id.ll_snooze_done).performClick();
        idle();

        // Done completes the task, cancels its reminder and lowers the bar count to the one
        // remaining task due today.
        assertTrue(tasks.findById(task.getTaskId()).getIsCompleted());
        assertNull(shadowOf(notifications()).getNotification(task.getTaskId()));
        assertEquals(app.getString(R.string.today) + " 1", barText());
    }

    @Test
    public void dismissMarksTaskNotified() {
        fullScreen(true);
        SharedTask task = addTask("Buy milk", nextMinute(2));
        alerts().clearTasks();
        deliverAlarm(task.getAlertDate());

        NotificationActivity screen = openReminder(shadowOf(app).getNextStartedActivity());
        // Dismiss sets the notified flag and closes the screen.
        screen.findViewById(R.id.ll_snooze_dismiss).performClick();

        assertTrue(tasks.findById(task.getTaskId()).getIsNotified());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void afterBootAlarmIsArmedAndArrivingAtPlaceShowsReminder() {
        SharedTask dated = addTask("Dentist", nextMinute(5));
        SharedTask placed = addPlacedTask("Buy bread", "Bakery", 52.2297, 21.0122, "arriving");

        // The boot broadcast makes the app re-arm the date alarm from the stored tasks.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(dated.getAlertDate().longValue(), nextAlertAlarm().triggerAtTime);

        // The id among the region ids that enterRegion returns shows that a region exists for the
        // task; the point is 0.0003° of longitude east, about 20 m at this latitude, inside the
        // 100 m radius.
        assertTrue(LocationClient.enterRegion(app, 52.2297, 21.0125).contains(placed.getTaskId().toString()));
        idle();
        Notification reminder = shadowOf(notifications()).getNotification(placed.getTaskId());
        NotificationActivity screen = openReminder(shadowOf(reminder.contentIntent).getSavedIntent());
        assertEquals("Bakery", ((TextView) screen.findViewById(R.id.txt_location)).getText().toString());
    }

    @Test
    public void leavingThePlaceShowsReminderButStayingShowsNone() {
        // A leaving-type place reminder, armed at boot like the others.
        SharedTask placed = addPlacedTask("Send postcard", "Colosseum", 41.8902, 12.4922, "leaving");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // A move of 0.0002° north and 0.0003° east, about 34 m here, stays inside the 100 m
        // radius, so nothing is shown.
        LocationClient.move(app, 41.8902, 12.4922, 41.8904, 12.4925);
        idle();
        assertNull(shadowOf(notifications()).getNotification(placed.getTaskId()));

        // 0.018 degrees of latitude north is 2 km away.
        LocationClient.move(app, 41.8904, 12.4925, 41.9082, 12.4922);
        idle();
        Notification reminder = shadowOf(notifications()).getNotification(placed.getTaskId());
        NotificationActivity screen = openReminder(shadowOf(reminder.contentIntent).getSavedIntent());
        // The screen labels the reminder with the leaving type text.
        assertEquals(app.getString(R.string.location_type_leaving), ((TextView) screen.findViewById(R.id.txt_location_type)).getText().toString());
    }

    @Test
    public void nextAlarmIsTheEarlierOfSnoozeAndAlertAndStaleAlarmShowsNothing() {
        SharedTask later = addTask("Later", nextMinute(10));
        // Alert at minute 1 but snoozed to minute 4, with another task at minute 10.
        SharedTask snoozed = addTask("Snoozed", nextMinute(1));
        snoozed.setSnoozeDate(nextMinute(4));
        tasks.update6(snoozed);
        alerts().clearTasks();
        // The armed time is the snooze date, not this task's own alert at minute 1 nor the other
        // task's minute 10.
        assertEquals(snoozed.getSnoozeDate().longValue(), nextAlertAlarm().triggerAtTime);

        // Completing the task before its alarm fires makes the delivered alarm post nothing, and
        // the alarm moves on to the other task's minute 10.
        snoozed.setIsCompleted(true);
        tasks.update6(snoozed);
        deliverAlarm(snoozed.getSnoozeDate());
        assertNull(shadowOf(notifications()).getNotification(snoozed.getTaskId()));
        assertEquals(later.getAlertDate().longValue(), nextAlertAlarm().triggerAtTime);
    }

    /**
     * Builds a non-repeating task in the shared list; the alert flag follows the date, so null
     * gives a task with no alarm.
     */
    private SharedTask addTask(String title, Long alertDate) {
        SharedTask task = new SharedTask();
        task.setTitle(title);
        task.setSharedList(list);
        task.setRepeatType(TaskRepeatType.NONE);
        task.setAlertDate(alertDate);
        task.setIsAlertSet(alertDate != null);
        task.setPersonalValuesModificationDate(DateUtils.currentSecondUtc());
        tasks.add(task);
        return task;
    }

    /**
     * Due at the start of today's range, so the task counts as due today.
     */
    private SharedTask dueToday(SharedTask task) {
        task.setDueDate(DateUtils.startMillisForType(DatesListType.TODAY));
        task.setIsDueSet(true);
        tasks.update6(task);
        return task;
    }

    /**
     * Minute-aligned UTC time plus whole minutes; 2 gives the current minute start plus 120000 ms.
     */
    private static long nextMinute(int minutes) {
        return DateUtils.currentMinuteUtc() + minutes * 60000L;
    }

    private void fullScreen(boolean on) {
        // Same CurrentUser preferences file the user settings are read from, written at once with
        // commit.
        app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit().putBoolean("NotificationsFullScreen", on).commit();
    }

    private TaskListView alerts() {
        return inject(TaskListView.class);
    }

    private UserStore users() {
        return inject(UserStore.class);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets AlertReceiver and skips alarms
     * for other components; null when there is none.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlertAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (AlertReceiver.class.getName().equals(target.getComponent().getClassName())) return alarm;
        }
        return null;
    }

    /** The alarm time comes: the armed alarm, which must be for that time, is delivered. */
    private void deliverAlarm(long time) {
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlertAlarm();
        // The armed alarm must be for the expected time, or the test fails before firing it.
        assertEquals(time, alarm.triggerAtTime);
        try {
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is turned into a test failure.
            throw new AssertionError(e);
        }
        // Lets the receiver's work run before the caller checks anything.
        idle();
    }

    private NotificationActivity openReminder(Intent intent) {
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views can be clicked.
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private String barText() {
        Notification bar = shadowOf(notifications()).getNotification("notificationBar", 1);
        // RemoteViews must be inflated into a parent; a throwaway FrameLayout is used so the title
        // text can be read.
        FrameLayout parent = new FrameLayout(app);
        return ((TextView) bar.contentView.apply(app, parent).findViewById(R.id.txt_notification_task_title)).getText().toString();
    }

    /** A task with a place reminder of 100 m, changed two minutes ago so that it is armed. */
    private SharedTask addPlacedTask(String title, String place, double latitude, double longitude, String type) {
        SharedTask placed = addTask(title, null);
        placed.setIsLocationSet(true);
        placed.setLocationName(place);
        placed.setLocationLatitude(latitude);
        placed.setLocationLongitude(longitude);
        placed.setLocationRadius(100.0);
        // Type string the app matches, arriving or leaving in these tests.
        placed.setLocationNotificationType(type);
        placed.setPersonalValuesModificationDate(DateUtils.currentSecondUtc() - 120000L);
        // Writes the place fields to the store.
        tasks.update6(placed);
        return placed;
    }
}
