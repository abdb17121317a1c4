/*
 * Exercises the task details screen against the injected SharedTaskStore. Each test opens
 * TaskDetailsActivity on a seeded task, opens a dialog by clicking a view and finding the dialog's
 * fragment tag, presses a button in it, then re-reads the task with reload to check what was
 * stored. setUp gives the user limits of 50 current tasks and 3 location reminders, and seeds the
 * Home and Work lists with two top-level tasks in Home, so the pager has a next page. The
 * place-picker tests also run a PlacesServer and use await for its asynchronous lookups. The
 * private helpers wrap the repeated open, edit and confirm steps.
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
import static com.fendeno.TestSupport.page;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.valrovel.adapter.TaskListAdapter;
import com.valrovel.adapter.TaskRepeatAdapter;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.view.CustomSupportMapFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import places.PlacesServer;

/**
 * The task details screen as the main screen opens it (TaskDetailsActivity with the "taskId"
 * extra), its dialogs and the place picker.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsJobsTest {

    /**
     * Rebuilt by setUp before every test. shop and milk both sit in home with no parent, and the
     * paging test relies on milk following shop.
     */
    private SharedTaskStore tasks;
    private SharedList home;
    private SharedList work;
    private SharedTask shop;
    private SharedTask milk;

    @Before
    public void setUp() {
        tasks = inject(SharedTaskStore.class);
        User user = new User();
        // These limits are high enough that only the limits test, which lowers them, reaches the
        // billing dialog.
        user.setMaxCurrentTasks(50);
        user.setMaxLocationReminders(3);
        inject(UserStore.class).setUser(user);
        home = addList("Home", 10, false, false);
        work = addList("Work", 20, false, false);
        shop = addTask(home, null, "Shop", 10);
        milk = addTask(home, null, "Milk", 20);
    }

    @Test
    public void opensTheTaskAndPagesToTheNext() {
        TaskDetailsActivity screen = openDetails(shop);
        assertEquals("Shop", text(screen, R.id.taskDetailsTitle));

        ((ViewPager) screen.findViewById(R.id.taskDetailsPager)).setCurrentItem(1);
        // idle lets the pager create page 1's fragment; page(screen) then returns that page.
        idle();
        // The page's taskId shows which task is on screen, and the title checked next is read from
        // that same page.
        assertEquals(milk.getTaskId().intValue(), page(screen).taskId);
        assertEquals("Milk", text(screen, R.id.taskDetailsTitle));
    }

    @Test
    public void editsTitleAndDescriptionButRefusesAnEmptyTitle() {
        TaskDetailsActivity screen = openDetails(shop);
        edit(screen, R.id.taskDetailsTitle, "titleDialogFragment", R.id.txt_edit_title, "Buy food");
        assertEquals("Buy food", reload(shop).getTitle());
        // An edit clears the synchronized flag on the task, and the screen sets RESULT_OK as its
        // result.
        assertFalse(reload(shop).getIsSynchronize());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // An empty title is refused, so the stored title keeps the previous value.
        edit(screen, R.id.taskDetailsTitle, "titleDialogFragment", R.id.txt_edit_title, "");
        assertEquals("Buy food", reload(shop).getTitle());

        edit(screen, R.id.taskDetailsDescription, "descriptionDialogFragment", R.id.txt_edit_description, "Bread and eggs");
        assertEquals("Bread and eggs", reload(shop).getDescription());
        assertEquals("Bread and eggs", text(screen, R.id.taskDetailsDescription));
    }

    @Test
    public void setsAndClearsDueDateAndReminder() {
        TaskDetailsActivity screen = openDetails(shop);
        DialogFragment due = dialog(screen, R.id.taskDetailsDueDate, "dueDateDialogFragment");
        press(due, R.id.btn_tomorrow);
        press(due, R.id.btn_positive);
        // A due date is stored as the start of tomorrow with DateUtils.addZoneOffset applied, so
        // the expected value is built the same way.
        long tomorrow = DateUtils.startOfTomorrow().getTimeInMillis();
        assertEquals(DateUtils.addZoneOffset(tomorrow), reload(shop).getDueDate());
        assertTrue(reload(shop).getIsDueSet());

        // The neutral button clears both the due date and its flag.
        press(dialog(screen, R.id.taskDetailsDueDate, "dueDateDialogFragment"), R.id.btn_neutral);
        assertNull(reload(shop).getDueDate());
        assertFalse(reload(shop).getIsDueSet());

        DialogFragment alert = dialog(screen, R.id.taskDetailsAlertDate, "alertDateDialogFragment");
        // The alert dialog hides its neutral button while no alert is set. Once an alert exists,
        // that same button clears it.
        assertEquals(View.GONE, alert.getView().findViewById(R.id.btn_neutral).getVisibility());
        press(alert, R.id.btn_today);
        press(alert, R.id.btn_positive);
        Long alertDate = reload(shop).getAlertDate();
        // The alert keeps a time of day. Only its calendar day is compared with today, and the
        // value must fall on a whole minute (divisible by 60000 ms).
        assertEquals(DateUtils.startOfToday().getTimeInMillis(), startOfDay(alertDate));
        assertEquals(0, alertDate % 60000);
        assertTrue(reload(shop).getIsAlertSet());

        press(dialog(screen, R.id.taskDetailsAlertDate, "alertDateDialogFragment"), R.id.btn_neutral);
        assertNull(reload(shop).getAlertDate());
        assertFalse(reload(shop).getIsAlertSet());
    }

    @Test
    public void completingARepeatingTaskMakesTheNextOne() {
        // shop is given a due date first, because the next occurrence is later checked to be due
        // after this one.
        Long due = DateUtils.addZoneOffset(DateUtils.startOfTomorrow().getTimeInMillis());
        shop.setDueDate(due);
        shop.setIsDueSet(true);
        tasks.update6(shop);
        TaskDetailsActivity screen = openDetails(shop);

        DialogFragment repeat = dialog(screen, R.id.taskDetailsRepeat, "repeatDialogFragment");
        ListView rows = (ListView) repeat.getView().findViewById(R.id.lv_task_list);
        // The WEEK row is looked up through a fresh TaskRepeatAdapter, so the test does not depend
        // on the order of repeat types. performItemClick then selects that row.
        int week = new TaskRepeatAdapter(screen).indexOf(TaskRepeatType.WEEK);
        rows.performItemClick(null, week, week);
        press(repeat, R.id.btn_positive);
        assertEquals(TaskRepeatType.WEEK, reload(shop).getRepeatType());

        click(screen, R.id.taskDetailsComplete);
        assertTrue(reload(shop).getIsCompleted());
        // Completing a repeating task moves the repeat onto a new task. The completed one drops to
        // NONE, and its page shows an empty repeat text.
        assertEquals(TaskRepeatType.NONE, reload(shop).getRepeatType());
        assertEquals("", ((TextView) page(screen).getView().findViewById(R.id.taskDetailsRepeat)).getText().toString());
        SharedTask next = null;
        // Keeps any uncompleted Shop task in home; since the original is now completed, only the
        // newly made occurrence can match.
        for (SharedTask t : tasks.findByListId(home.getSharedListId())) {
            if (t.getTitle().equals("Shop") && !t.getIsCompleted()) next = t;
        }
        assertNotNull(next);
        assertEquals(TaskRepeatType.WEEK, next.getRepeatType());
        assertTrue(next.getDueDate() > due);
    }

    @Test
    public void completesAfterConfirmingForOpenSubtasksAndDeletesAfterConfirmation() {
        // An open subtask makes completing shop ask first. Pressing negative leaves it open;
        // pressing positive completes it.
        addTask(home, shop, "Bread", 10);
        TaskDetailsActivity screen = openDetails(shop);
        press(dialog(screen, R.id.taskDetailsComplete, "completeDialogFragment"), R.id.btn_negative);
        assertFalse(reload(shop).getIsCompleted());
        press(dialog(screen, R.id.taskDetailsComplete, "completeDialogFragment"), R.id.btn_positive);
        assertTrue(reload(shop).getIsCompleted());

        TaskDetailsActivity other = openDetails(milk);
        // Deleting is confirmed through deleteDialog. After the positive press, the task still
        // loads with its deleted flag set, and the screen finishes with RESULT_OK.
        press(dialog(other, R.id.taskDetailsDeleteButton, "deleteDialog"), R.id.btn_negative);
        assertFalse(reload(milk).getIsDeleted());
        press(dialog(other, R.id.taskDetailsDeleteButton, "deleteDialog"), R.id.btn_positive);
        assertTrue(reload(milk).getIsDeleted());
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void addsOpensAndEditsALink() {
        TaskDetailsActivity screen = openDetails(shop);
        // The link is stored exactly as typed, without a scheme.
        edit(screen, R.id.taskDetailsLink, "linkDialogFragment", R.id.txt_edit_link, "example.com");
        assertEquals("example.com", reload(shop).getLink());

        press(dialog(screen, R.id.taskDetailsLink, "linkQuestionDialogFragment"), R.id.btn_positive);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com", browser.getDataString());

        // The neutral button opens the link edit dialog filled with the stored link. The
        // replacement keeps its own https scheme.
        press(dialog(screen, R.id.taskDetailsLink, "linkQuestionDialogFragment"), R.id.btn_neutral);
        DialogFragment edit = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("linkDialogFragment");
        EditText field = (EditText) edit.getView().findViewById(R.id.txt_edit_link);
        assertEquals("example.com", field.getText().toString());
        field.setText("https://example.org");
        press(edit, R.id.btn_positive);
        assertEquals("https://example.org", reload(shop).getLink());
    }

    @Test
    public void aDayPickedBeforeTheScreenTurnsIsKept() {
        // Built with a controller instead of openDetails so the screen can be recreated while the
        // dialog is open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class);
        intent.putExtra("taskId", shop.getTaskId().intValue());
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup();
        press(dialog(controller.get(), R.id.taskDetailsDueDate, "dueDateDialogFragment"), R.id.btn_tomorrow);
        // After recreate the dialog comes back through the fragment manager, so it is fetched by
        // tag alone. The tomorrow picked before must still be its selection.
        controller.recreate();
        idle();
        press(dialog(controller.get(), "dueDateDialogFragment"), R.id.btn_positive);
        long tomorrow = DateUtils.startOfTomorrow().getTimeInMillis();
        assertEquals(DateUtils.addZoneOffset(tomorrow), reload(shop).getDueDate());

        press(dialog(controller.get(), R.id.taskDetailsAlertDate, "alertDateDialogFragment"), R.id.btn_tomorrow);
        controller.recreate();
        idle();
        DialogFragment alert = dialog(controller.get(), "alertDateDialogFragment");
        // The restored alert dialog still hides its neutral button, because no alert has been set
        // yet.
        assertEquals(View.GONE, alert.getView().findViewById(R.id.btn_neutral).getVisibility());
        press(alert, R.id.btn_positive);
        // The alert's day equals the plain start of tomorrow, unlike the due date, which carries
        // the zone offset.
        assertEquals(tomorrow, startOfDay(reload(shop).getAlertDate()));
    }

    @Test
    public void opensTheSubtasksAndAddsOne() {
        TaskDetailsActivity screen = openDetails(shop);
        click(screen, R.id.taskDetailsSubtasks);
        // The subtasks screen is started for a result with the parent's id in parentId, and the
        // same Intent builds TaskDetailsListActivity.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(shop.getTaskId().intValue(), intent.getIntExtra("parentId", 0));

        TaskDetailsListActivity subtasks = Robolectric.buildActivity(TaskDetailsListActivity.class, intent).setup().get();
        subtasks.findViewById(R.id.btnAddTask).performClick();
        EditText input = (EditText) subtasks.findViewById(R.id.editTextNewTask);
        input.setText("Bread");
        // The new subtask is saved through the done menu item. idle lets that finish before
        // getMaxPosition for shop's id is expected to be 1.
        shadowOf(subtasks).clickMenuItem(R.id.menu_task_done);
        idle();
        assertEquals(1, tasks.getMaxPosition(shop.getTaskId()));
        assertEquals(Activity.RESULT_OK, shadowOf(subtasks).getResultCode());

        // Delivering RESULT_OK back to the details screen makes it refresh its subtask label to
        // the subtasks string followed by " 1".
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(screen.getString(R.string.subtasks) + " 1", text(screen, R.id.taskDetailsSubtasks));
    }

    @Test
    public void movesTheSubtasksScreensCompletedSubtasksOut() {
        // A completed subtask under milk is what the move-to-completed item acts on. Confirming
        // its dialog sets the subtask's moved-to-completed flag.
        SharedTask bread = addTask(home, milk, "Bread", 10);
        bread.setIsCompleted(true);
        tasks.update6(bread);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsListActivity.class);
        intent.putExtra("parentId", milk.getTaskId().intValue());
        TaskDetailsListActivity subtasks = Robolectric.buildActivity(TaskDetailsListActivity.class, intent).setup().get();

        shadowOf(subtasks).clickMenuItem(R.id.menu_move_to_completed);
        idle();
        press(dialog(subtasks, "dialogMoveToCompleted"), R.id.btn_positive);
        assertTrue(reload(bread).getIsMovedToCompleted());
    }

    @Test
    public void movesTheTaskToAnotherList() {
        TaskDetailsActivity screen = openDetails(shop);
        // Moving reassigns the task's list and finishes the details screen.
        moveTo(screen, work);
        assertEquals(work.getSharedListId(), reload(shop).getSharedList().getSharedListId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void limitsOpenTheUpgradeInsteadOfMovingOrAddingAPlace() {
        // The limits are cut to one current task and zero location reminders, and work gets a task
        // of its own. Both the move and the place button must then show the billing dialog naming
        // the feature instead of acting.
        User user = inject(UserStore.class).getUser();
        user.setMaxCurrentTasks(1);
        user.setMaxLocationReminders(0);
        inject(UserStore.class).setUser(user);
        addTask(work, null, "Report", 10);
        TaskDetailsActivity screen = openDetails(shop);

        moveTo(screen, work);
        assertLimit(screen, R.string.billing_feature_tasks);
        assertEquals(home.getSharedListId(), reload(shop).getSharedList().getSharedListId());

        click(screen, R.id.taskDetailsLocation);
        assertLimit(screen, R.string.billing_feature_location);
        // No picker activity is started once the location limit is reached.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void setsAPlaceReminderLeavingWithARadiusAndClearsIt() throws Exception {
        // Place lookups go to a PlacesServer on port 8766, which is stopped in finally even when
        // an assertion fails.
        PlacesServer places = PlacesServer.start(8766);
        try {
            TaskDetailsActivity screen = openDetails(shop);
            LocationDialogActivity picker = openPicker(screen);
            // The picker was started for a result, and its Intent is kept so RESULT_OK can be
            // handed back to the details screen later.
            Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;

            // A map click triggers an asynchronous lookup. await polls until the expected name is
            // set, and the input field must show it too.
            picker.onMapClick(new LatLng(48.8583, 2.2944));
            await(() -> "Eiffel Tower, Champ de Mars, 75007 Paris, France".equals(picker.locationName));
            assertEquals(picker.locationName, picker.locationInput.getText().toString());
            ((Spinner) picker.findViewById(R.id.spinner_location_type)).setSelection(1);
            // Spinner position 1 gives the notification type that is later saved as "leaving".
            idle();

            CustomSupportMapFragment mapFragment = (CustomSupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map);
            GoogleMap map = mapFragment.getMap();
            LatLng center = new LatLng(picker.latitude, picker.longitude);
            // The drag starts on the current radius circle due east of the center (bearing 90) and
            // ends at distance 1000 due east. Both points are turned into screen pixels through
            // the map projection, so the radius should follow the drag to about 1000.
            Point handle = map.getProjection().toScreenLocation(picker.destinationPoint(center, picker.radius, 90));
            Point target = map.getProjection().toScreenLocation(picker.destinationPoint(center, 1000, 90));
            touch(mapFragment, MotionEvent.ACTION_DOWN, handle);
            touch(mapFragment, MotionEvent.ACTION_MOVE, target);
            touch(mapFragment, MotionEvent.ACTION_UP, target);
            // The tolerance of 50 absorbs the rounding to whole-pixel Points and back.
            assertEquals(1000, picker.radius, 50);

            // Leaving the picker with Back stores the place name, type, radius and coordinates on
            // the task.
            picker.onBackPressed();
            SharedTask saved = reload(shop);
            assertTrue(saved.getIsLocationSet());
            assertEquals(picker.locationName, saved.getLocationName());
            assertEquals("leaving", saved.getLocationNotificationType());
            assertEquals(1000, saved.getLocationRadius(), 50);
            assertEquals(48.8583, saved.getLocationLatitude(), 1e-6);

            // After RESULT_OK is delivered, tapping the location opens a question dialog whose
            // neutral button clears the place reminder.
            shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
            idle();
            press(dialog(screen, R.id.taskDetailsLocation, "locationQuestionDialogFragment"), R.id.btn_neutral);
            assertFalse(reload(shop).getIsLocationSet());
        } finally {
            places.stop();
        }
    }

    @Test
    public void findsAPlaceByTypedNameOrSuggestion() throws Exception {
        PlacesServer places = PlacesServer.start(8766);
        try {
            LocationDialogActivity picker = openPicker(openDetails(shop));
            // Typing a name and sending an Enter key-up searches by that name, and the result
            // fills in the name and coordinates.
            picker.locationInput.setText("Colosseum Rome");
            picker.locationInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            await(() -> "Colosseum".equals(picker.locationName));
            assertEquals(41.8902, picker.latitude, 1e-6);

            // The text is cleared and then appended, so the typed query drives the suggestion
            // adapter. await waits until the adapter holds exactly one suggestion.
            picker.locationInput.setText("");
            picker.locationInput.append("Tower B");
            await(() -> picker.addressAdapter.getCount() == 1);
            // The item-click listener needs an AdapterView over the suggestions, so a throwaway
            // ListView wraps the picker's adapter and row 0 is clicked directly.
            ListView suggestions = new ListView(picker);
            suggestions.setAdapter(picker.addressAdapter);
            picker.locationInput.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
            await(() -> "Tower Bridge, Tower Bridge Rd, London SE1 2UP, UK".equals(picker.locationName));
            assertEquals(-0.0754, picker.longitude, 1e-6);
        } finally {
            places.stop();
        }
    }

    /**
     * Checks that the billing dialog's message contains the given feature string, then dismisses
     * the dialog and idles so another dialog can open in the same test.
     */
    private static void assertLimit(TaskDetailsActivity screen, int feature) {
        DialogFragment billing = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("billingDialogFragment");
        String message = ((TextView) billing.getView().findViewById(R.id.txt_limit_message)).getText().toString();
        assertTrue(message, message.contains(screen.getString(feature)));
        billing.dismiss();
        idle();
    }

    /**
     * Looks the view up inside the current page's fragment view, so values come from the page on
     * screen.
     */
    private static String text(TaskDetailsActivity screen, int id) {
        return ((TextView) page(screen).getView().findViewById(id)).getText().toString();
    }

    /** Picks the list in the details screen's list picker and confirms. */
    private static void moveTo(TaskDetailsActivity screen, SharedList list) {
        DialogFragment picker = dialog(screen, R.id.taskDetailsListButton, "taskListDialogFragment");
        ListView rows = (ListView) picker.getView().findViewById(R.id.lv_task_list);
        // The row is found by list id through the adapter rather than by a fixed position.
        int row = ((TaskListAdapter<?>) rows.getAdapter()).findPositionById(list.getSharedListId());
        rows.performItemClick(null, row, row);
        press(picker, R.id.btn_positive);
    }

    /**
     * Opens the dialog by clicking the view, replaces the field's text and confirms. An empty text
     * is passed through unchanged, so callers can test refusal.
     */
    private static void edit(TaskDetailsActivity screen, int id, String tag, int field, String text) {
        DialogFragment dialog = dialog(screen, id, tag);
        ((EditText) dialog.getView().findViewById(field)).setText(text);
        press(dialog, R.id.btn_positive);
    }

    /**
     * Events go to the fragment's touchWrapper, with down time and event time both set to the
     * current uptime and no meta state.
     */
    private static void touch(CustomSupportMapFragment map, int action, Point at) {
        long now = SystemClock.uptimeMillis();
        map.touchWrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
    }

    /**
     * Truncates to midnight in the default Calendar zone; for example, 14:37 on a day becomes
     * 00:00 of that same day, so alert times can be compared by day.
     */
    private static long startOfDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
