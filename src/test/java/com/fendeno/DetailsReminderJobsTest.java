/*
 * Robolectric tests drive the task details screen, the subtask list, the reminder screen, the
 * notification bar and the widget's add screen through built activities, then check the task store
 * and the shadowed alarm, notification and widget managers. setUp stores a user with limits, then
 * creates one list and one task that every test starts from. The helpers read shadowed system
 * services: nextAlertAlarm finds the alarm aimed at AlertReceiver, deliverAlarm fires it, and
 * barView inflates the notification bar's remote views so its text can be read. Tests that look up
 * places start a PlacesServer and stop it in a finally block, so a failed assertion still frees
 * its port.
 */
package com.fendeno;

import static com.fendeno.TestSupport.addList;
import static com.fendeno.TestSupport.addTask;
import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.click;
import static com.fendeno.TestSupport.dialog;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.openDetails;
import static com.fendeno.TestSupport.openPicker;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.reload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.TaskListView;
import com.valrovel.helpers.TimerController;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.receiver.AlertReceiver;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.view.CustomSupportMapFragment;
import com.valrovel.widget.WidgetAddTaskActivity;
import com.valrovel.widget.WidgetTasksListProvider;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import places.PlacesServer;

/**
 * The place picker and reminder dialog of the details screen, the subtask list, the reminder
 * screen, the notification bar and the widget's add screen, used as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsReminderJobsTest {

    /**
     * Application from RuntimeEnvironment, used to reach system services, shared preferences and
     * the record of started activities and sent broadcasts.
     */
    private Application app;
    /**
     * Store obtained through TestSupport.inject; tests write task changes with update6 before a
     * screen opens and read results back afterwards.
     */
    private SharedTaskStore tasks;
    private SharedList home;
    /**
     * The single task of home; one test asserts its id is 1, which holds only because it is the
     * first task added.
     */
    private SharedTask shop;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tasks = inject(SharedTaskStore.class);
        User user = new User();
        // The user allows up to 50 current tasks and 3 location reminders, and is stored before
        // the list and task below are created.
        user.setMaxCurrentTasks(50);
        user.setMaxLocationReminders(3);
        inject(UserStore.class).setUser(user);
        home = addList("Home", 10, false, false);
        shop = addTask(home, null, "Shop", 10);
    }

    @Test
    public void placePickerCentresOnTheKnownLocation() throws Exception {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.8902);
        here.setLongitude(12.4922);
        // The last known fix is set on the shadow LocationManager, so the picker has a position to
        // centre on without real location updates.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Started before the picker opens so its lookups have a server to reach.
        PlacesServer places = PlacesServer.start(8766);
        try {
            LocationDialogActivity picker = openPicker(openDetails(shop));
            // The place name arrives asynchronously, so await polls until the field holds the text
            // the server returns for these coordinates.
            await(() -> "Colosseum, Piazza del Colosseo, 00184 Rome, Italy".equals(picker.locationName));
            // Reads the camera target of the map fragment; the 1e-4 degree tolerance absorbs
            // floating-point error from the camera.
            LatLng centre = ((CustomSupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCameraPosition().target;
            assertEquals(41.8902, centre.latitude, 1e-4);
            assertEquals(12.4922, centre.longitude, 1e-4);
        } finally {
            places.stop();
        }
    }

    @Test
    public void placeSuggestionsShowForTheTextAsTyped() throws Exception {
        PlacesServer places = PlacesServer.start(8766);
        try {
            LocationDialogActivity picker = openPicker(openDetails(shop));
            // Three letters are typed into the empty autocomplete field, which starts the
            // suggestion query.
            picker.locationInput.append("Col");
            // The field's suggestion list holds the place for the word as typed.
            await(() -> picker.locationInput.getAdapter().getCount() == 1);
            assertEquals("Colosseum, Piazza del Colosseo, 00184 Rome, Italy", picker.locationInput.getAdapter().getItem(0).toString());
        } finally {
            places.stop();
        }
    }

    @Test
    public void reminderSwitchedFromPmToAmIsSavedAsAm() {
        // The reminder is set to 21:30 today with seconds and milliseconds zeroed, so the later
        // comparison can be exact.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 21);
        time.set(Calendar.MINUTE, 30);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        shop.setAlertDate(time.getTimeInMillis());
        shop.setIsAlertSet(true);
        // Persisted before the details screen opens, so the alert dialog is built from this time.
        tasks.update6(shop);

        // The alert field is clicked and the dialog fragment is found under the tag
        // alertDateDialogFragment.
        DialogFragment dialog = dialog(openDetails(shop), R.id.taskDetailsAlertDate, "alertDateDialogFragment");
        // Tapping the am/pm hit space flips 21:30 to 9:30 before the positive button saves it.
        dialog.getView().findViewById(R.id.ampm_hitspace).performClick();
        press(dialog, R.id.btn_positive);
        // Only the hour of the same calendar changes, so the expected value is exactly 12 hours
        // before the value first saved.
        time.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals(time.getTimeInMillis(), reload(shop).getAlertDate().longValue());
    }

    @Test
    public void enterAddsSubtasksOneAfterAnother() {
        TaskDetailsActivity screen = openDetails(shop);
        click(screen, R.id.taskDetailsSubtasks);
        // The subtask list is opened for a result; Robolectric only records that start, so the
        // activity is built from the recorded intent.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        TaskDetailsListActivity subtasks = Robolectric.buildActivity(TaskDetailsListActivity.class, intent).setup().get();
        // The add button shows the new-task input that Enter submits.
        subtasks.findViewById(R.id.btnAddTask).performClick();
        EditText input = (EditText) subtasks.findViewById(R.id.editTextNewTask);
        for (String title : new String[] {"Bread", "Eggs"}) {
            input.setText(title);
            // Only a key-up Enter is dispatched; idle lets each save finish before the next title
            // is typed.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            idle();
        }
        // After two entries the highest subtask position under shop is 2, so each Enter added a
        // row after the previous one.
        assertEquals(2, tasks.getMaxPosition(shop.getTaskId()));
        // The list must report RESULT_OK to the details screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(subtasks).getResultCode());
    }

    @Test
    public void reminderScreenShowsOverTheLockScreenWhenSet() {
        // Full-screen and lock-screen reminders are switched on in the CurrentUser preferences;
        // commit writes them synchronously, before the alarm fires.
        app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit()
                .putBoolean("NotificationsFullScreen", true).putBoolean("NotificationsLockScreen", true).commit();
        // Alert two minutes (120000 ms) ahead, so it is still in the future when the alarm is
        // armed.
        shop.setAlertDate(System.currentTimeMillis() + 120000L);
        shop.setIsAlertSet(true);
        tasks.update6(shop);
        inject(TaskListView.class).clearTasks();

        // Delivering the alarm must start NotificationActivity, which the application shadow
        // records.
        deliverAlarm();
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), reminder.getComponent().getClassName());
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, reminder).setup().get();
        // Both window flags must be set: FLAG_SHOW_WHEN_LOCKED to appear over the lock screen and
        // FLAG_TURN_SCREEN_ON to wake the display.
        int flags = screen.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
    }

    @Test
    public void reminderSetInTheWidgetsAddScreenArmsTheAlarm() {
        int widgetId = placeWidget();
        // Clicks the add button on the view the shadow AppWidgetManager inflated for the placed
        // widget.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.btn_widget_tasks_list_add).performClick();
        idle();
        WidgetAddTaskActivity add = Robolectric.buildActivity(WidgetAddTaskActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edt_widget_add_task_title)).setText("Call Ann");
        add.findViewById(R.id.txt_widget_add_task_alert).performClick();
        idle();
        DialogFragment alert = dialog(add, "alertDateDialogFragment");
        // The Tomorrow quick pick sets the date, then the positive button confirms it.
        press(alert, R.id.btn_tomorrow);
        press(alert, R.id.btn_positive);
        add.findViewById(R.id.btn_widget_add_task_add).performClick();
        idle();

        // The new task is found by title among home's tasks; if two shared the title, the last one
        // listed would win.
        SharedTask added = null;
        for (SharedTask task : tasks.findByListId(home.getSharedListId())) {
            if (task.getTitle().equals("Call Ann")) added = task;
        }
        assertNotNull(added);
        // The alarm armed for AlertReceiver must fire at exactly the alert date stored with the
        // task.
        assertEquals(added.getAlertDate().longValue(), nextAlertAlarm().triggerAtTime);
    }

    @Test
    public void addingFromTheNotificationBarRefreshesThePlacedWidget() {
        int widgetId = placeWidget();
        User user = inject(UserStore.class).getUser();
        user.setIsNotificationsBarEnabled(true);
        inject(UserStore.class).setUser(user);
        // Once the bar is enabled, this broadcast posts it so its add button can be clicked.
        app.sendBroadcast(new Intent("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR"));
        idle();

        barView().findViewById(R.id.imgbtn_notification_add_task).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationBarActivity.class.getName(), intent.getComponent().getClassName());
        NotificationBarActivity add = Robolectric.buildActivity(NotificationBarActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edt_widget_add_task_title)).setText("Pay rent");
        add.findViewById(R.id.btn_widget_add_task_add).performClick();
        idle();

        // The last REFRESH_LISTS broadcast sent is kept; if none was sent, refresh stays null and
        // the next line throws.
        Intent refresh = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.valrovel.widget.REFRESH_LISTS".equals(sent.getAction())) refresh = sent;
        }
        // The refresh must carry exactly one widget id, that of the placed widget.
        assertArrayEquals(new int[] {widgetId}, refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(app.getSharedPreferences("widget_0", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void completingOrReopeningOnTheDetailsScreenRecountsTheNotificationBar() {
        User user = inject(UserStore.class).getUser();
        user.setIsNotificationsBarEnabled(true);
        inject(UserStore.class).setUser(user);
        // Due date is the start of today with DateUtils.addZoneOffset applied, the same value for
        // both tasks.
        Long today = DateUtils.addZoneOffset(DateUtils.startOfToday().getTimeInMillis());
        SharedTask bill = null;
        // Two tasks are added due today; bill keeps the first, whose completion is toggled below.
        for (String title : new String[] {"Pay the water bill", "Book a dentist visit"}) {
            SharedTask task = addTask(home, null, title, 20);
            task.setDueDate(today);
            task.setIsDueSet(true);
            tasks.update6(task);
            if (bill == null) bill = task;
        }
        app.sendBroadcast(new Intent("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR"));
        idle();
        // The bar counts the two tasks due today; shop has no due date and is not counted.
        assertEquals("Today 2", barTitle());

        TaskDetailsActivity screen = openDetails(bill);
        // The first click completes bill and the count drops to 1; the second reopens it and the
        // count returns to 2.
        click(screen, R.id.taskDetailsComplete);
        assertEquals("Today 1", barTitle());
        click(screen, R.id.taskDetailsComplete);
        assertEquals("Today 2", barTitle());
    }

    @Test
    public void notificationBarStaysWhileTheFirstTasksReminderComesAndGoes() {
        User user = inject(UserStore.class).getUser();
        user.setIsNotificationsBarEnabled(true);
        inject(UserStore.class).setUser(user);
        // The reminder is read below as notification 1, the same number as shop's id, while the
        // bar is posted with id 1 under the tag notificationBar.
        assertEquals(1, shop.getTaskId().intValue());
        shop.setAlertDate(System.currentTimeMillis() + 120000L);
        shop.setIsAlertSet(true);
        tasks.update6(shop);
        app.sendBroadcast(new Intent("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR"));
        idle();
        inject(TaskListView.class).clearTasks();

        deliverAlarm();
        // Untagged notification 1 must exist alongside the bar, so the reminder did not replace
        // it.
        Notification reminder = shadowOf(notifications()).getNotification(1);
        assertNotNull(reminder);
        assertNotNull(barView());
        // Built from the intent saved in the reminder's content PendingIntent, as a tap on the
        // notification would open it.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(reminder.contentIntent).getSavedIntent()).setup().get();
        // After snooze/dismiss the reminder notification is removed, but the tagged bar with the
        // same id must remain.
        screen.findViewById(R.id.ll_snooze_dismiss).performClick();
        idle();
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNotNull(barView());
    }

    // ---- helpers

    private int placeWidget() {
        // Starts the timer, then creates the widget through the shadow AppWidgetManager and
        // returns its id.
        inject(TimerController.class).startTimer();
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetTasksListProvider.class, R.layout.widget_tasks_list);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification bar as the status bar shows it. */
    private View barView() {
        // Looks up the bar by tag and id, so an untagged notification with id 1 is not mistaken
        // for it.
        Notification bar = shadowOf(notifications()).getNotification("notificationBar", 1);
        assertNotNull(bar);
        // Inflates the RemoteViews into a FrameLayout parent so findViewById can reach the bar's
        // views.
        return bar.contentView.apply(app, new FrameLayout(app));
    }

    private String barTitle() {
        return ((TextView) barView().findViewById(R.id.txt_notification_task_title)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlertAlarm() {
        // Scans every scheduled alarm and returns the first whose saved intent targets
        // AlertReceiver; other alarms are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AlertReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        }
        throw new AssertionError("no reminder alarm armed");
    }

    /** The reminder's time comes: the armed alarm is delivered. */
    private void deliverAlarm() {
        try {
            // Sending the PendingIntent stands in for the alarm time arriving; a cancelled intent
            // fails the test as an AssertionError.
            nextAlertAlarm().operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // idle runs the receiver's work queued on the main looper before the test checks the
        // results.
        idle();
    }
}
