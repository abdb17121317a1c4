/*
 * Drives the task-list home-screen widget end to end under Robolectric. Broadcasts go to the
 * widget provider, the shadow AppWidgetManager inflates the widget so tests can click its views,
 * and the activities those clicks start are built from the recorded intents. Rows are read by
 * building the RemoteViews service and applying each row its factory gives. State lives in the
 * injected stores and in a per-widget SharedPreferences file, which the tests change directly and
 * check through title, rows and settings. Each started activity has to be taken with start, in
 * order, before the next one is queued.
 */
package com.valrovel.widget;

import static com.fendeno.TestSupport.findText;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.billing.Inventory;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.enumerator.WidgetListTheme;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.TimerController;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The widget jobs, the way Android drives a widget: the provider gets the host's broadcasts, the
 * factory of its RemoteViews service gives the rows, and the activities its intents name are run.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    private SharedTaskStore tasks;
    private SharedList home;
    /**
     * Id of the single widget created in setUp; it names the prefs file and goes with every
     * broadcast.
     */
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tasks = inject(SharedTaskStore.class);
        inject(TimerController.class).startTimer();
        home = addList("Home");
        // A cap of 100 keeps the task limit out of the way until a test lowers it.
        limitTasks(100);
        // Registers a widget for the provider with this layout; later view() calls return its
        // inflated views.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetTasksListProvider.class, R.layout.widget_tasks_list);
    }

    @After
    public void tearDown() {
        // Clears any product a test marked as owned, so it does not carry into the next test.
        Inventory.ownForTest(null);
    }

    @Test
    public void showsListTasksAndTodayWithDates() {
        // A task due today shows the today string after its name; an undated task shows an empty
        // date, hence the trailing space in "Read ".
        addTask(home, "Pay rent", DateUtils.todayStartOffsetMillis());
        addTask(home, "Read", null);
        assertEquals("Home", title());
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.contains("Pay rent " + app.getString(R.string.today)));
        assertTrue(rows.toString(), rows.contains("Read "));

        // Switches this widget to the dates view for today; commit writes synchronously, before
        // the refresh broadcast is handled.
        settings().edit().putInt("contentMenuType", ContentMenuType.DATES.getValue())
                .putInt("widgetListId", DatesListType.TODAY.getValue()).commit();
        refresh();
        assertEquals(app.getString(R.string.today), title());
        rows = rows();
        // In the dates view the first row is a header starting with today, and task rows show the
        // list name where the date was; the undated task drops out.
        assertTrue(rows.toString(), rows.get(0).startsWith(app.getString(R.string.today)));
        assertTrue(rows.toString(), rows.contains("Pay rent Home"));
        assertFalse(rows.toString(), rows.contains("Read Home"));
    }

    @Test
    public void tickingTaskCompletesItAndHideCompletedMovesItAway() {
        SharedTask task = addTask(home, "Pay rent", null);
        // The broadcast the widget's checkbox would send; the provider answers by starting
        // WidgetTasksListActivity, which start checks and runs.
        send(new Intent("com.valrovel.widget.CHECKBOX_CHANGE").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("contentMenuType", ContentMenuType.LIST.getValue()).putExtra("taskId", task.getTaskId()));
        WidgetTasksListActivity tick = start(WidgetTasksListActivity.class);
        assertTrue(tasks.findById(task.getTaskId()).getIsCompleted());
        assertTrue(tick.isFinishing());

        // A repeating task makes its next copy only while its list is under the limit.
        SharedTask daily = addTask(home, "Water plants", DateUtils.todayStartOffsetMillis());
        daily.setRepeatType(TaskRepeatType.DAY);
        tasks.update6(daily);
        // Home now holds two tasks, the completed one and the daily one, so with a limit of 2 the
        // next repeat copy would make three; the billing dialog appears and the task stays
        // uncompleted.
        limitTasks(2);
        send(new Intent("com.valrovel.widget.CHECKBOX_CHANGE").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("contentMenuType", ContentMenuType.LIST.getValue()).putExtra("taskId", daily.getTaskId()));
        tick = start(WidgetTasksListActivity.class);
        assertNotNull(tick.getSupportFragmentManager().findFragmentByTag("billingDialogFragment"));
        assertFalse(tasks.findById(daily.getTaskId()).getIsCompleted());

        // Hiding completed tasks asks first; after yes, the completed task is moved, the toast
        // reports a count of 1 and its row is gone.
        tap(R.id.btn_widget_tasks_list_hide_completed);
        WidgetTasksListActivity hide = start(WidgetTasksListActivity.class);
        clickDialogButton(hide, "alertDialogFragment", R.string.yes);
        assertTrue(tasks.findById(task.getTaskId()).getIsMovedToCompleted());
        assertEquals(String.format(app.getString(R.string.message_moved_to_completed_tasks), 1), ShadowToast.getTextOfLatestToast());
        assertFalse(rows().contains("Pay rent "));
    }

    @Test
    public void choosingListShowsIt() {
        // Marks the widget product as owned, so choosing a list goes through.
        Inventory.ownForTest("widget_tasks_list");
        addList("Work");
        addTask(home, "Read", null);
        tap(R.id.rl_widget_tasks_list_spinner);
        SelectListDialogActivity select = start(SelectListDialogActivity.class);
        idle();
        ExpandableListView lists = (ExpandableListView) dialogView(select, "selectListDialogFragment").findViewById(R.id.expandable_list_view);
        // Expands group 1 so the Work row is laid out and can be found by its text.
        lists.expandGroup(1);
        View work = findText(lists, "Work");
        lists.performItemClick(work, lists.getPositionForView(work), 0);
        idle();

        assertEquals(ContentMenuType.LIST.getValue(), settings().getInt("contentMenuType", -1));
        assertEquals("Work", title());
        // Work has no tasks, so it shows no rows.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void addsTaskTypedOrSpoken() {
        tap(R.id.btn_widget_tasks_list_add);
        WidgetAddTaskActivity add = start(WidgetAddTaskActivity.class);
        ((EditText) add.findViewById(R.id.edt_widget_add_task_title)).setText("Buy milk");
        add.findViewById(R.id.btn_widget_add_task_add).performClick();
        assertTrue(add.isFinishing());

        tap(R.id.btn_widget_tasks_list_voice);
        // The voice launcher starts WidgetAddTaskActivity, which asks for speech input for a
        // result; the test plays the recogniser by returning one heard phrase.
        Activity launcher = start(WidgetVoiceAddTaskActivity.class);
        WidgetAddTaskActivity spoken = Robolectric.buildActivity(WidgetAddTaskActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        Intent recognizer = shadowOf(spoken).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        ArrayList<String> heard = new ArrayList<String>();
        heard.add("Call Ann");
        shadowOf(spoken).receiveResult(recognizer, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        spoken.findViewById(R.id.btn_widget_add_task_add).performClick();

        List<String> rows = rows();
        assertTrue(rows.toString(), rows.contains("Buy milk ") && rows.contains("Call Ann "));

        // A full list gets the upgrade prompt instead of the task.
        limitTasks(2);
        // Home now holds the two tasks just added, so at a limit of 2 the third is refused and the
        // count stays 2.
        tap(R.id.btn_widget_tasks_list_add);
        WidgetAddTaskActivity full = start(WidgetAddTaskActivity.class);
        ((EditText) full.findViewById(R.id.edt_widget_add_task_title)).setText("One more");
        full.findViewById(R.id.btn_widget_add_task_add).performClick();
        idle();
        assertNotNull(full.getSupportFragmentManager().findFragmentByTag("billingDialogFragment"));
        assertEquals(2, tasks.countByListId(home.getSharedListId()));
    }

    @Test
    public void placingWidgetChoosesThemeOnlyWhenBought() {
        // Without the product, the configure activity shows the buy button and leaves the result
        // cancelled.
        WidgetBuyDialogActivity free = configure();
        idle();
        assertNotNull(free.findViewById(R.id.btn_widget_buy));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(free).getResultCode());

        Inventory.ownForTest("widget_tasks_list");
        WidgetBuyDialogActivity bought = configure();
        idle();
        // With the product owned, it starts the theme chooser for a result; the test runs the
        // chooser by hand and feeds back its result code and intent.
        Intent chooser = shadowOf(bought).getNextStartedActivityForResult().intent;
        WidgetChooseThemeDialogActivity theme = Robolectric.buildActivity(WidgetChooseThemeDialogActivity.class, chooser).setup().get();
        theme.findViewById(R.id.radioButtonWhite).performClick();
        theme.findViewById(R.id.btn_widget_theme_apply).performClick();
        shadowOf(bought).receiveResult(chooser, shadowOf(theme).getResultCode(), shadowOf(theme).getResultIntent());
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(bought).getResultCode());
        assertEquals(WidgetListTheme.WHITE.getValue(), settings().getInt("theme", -1));
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) view().getBackground()).getColor());
    }

    @Test
    public void freeUserChoosingListGetsUpgradeMessageAndStaysUnpaid() {
        // Without the product, choosing a list closes at once, sets isDeleted in the widget prefs
        // and shows the buy message, while the user keeps both pro and widget flags false.
        tap(R.id.rl_widget_tasks_list_spinner);
        SelectListDialogActivity select = start(SelectListDialogActivity.class);
        idle();
        assertTrue(select.isFinishing());
        assertTrue(settings().getBoolean("isDeleted", false));
        assertEquals(View.VISIBLE, view().findViewById(R.id.ll_widget_tasks_list_buy_message).getVisibility());
        User user = inject(UserStore.class).getUser();
        assertFalse(user.getIsPro() || user.getIsWidgetEnabled());
    }

    @Test
    public void changeInAppRefreshesWidget() {
        home.setName("Groceries");
        inject(SharedListStore.class).update(home);
        // The title is read after hideProgress and an idle, which is when the test expects the
        // widget to show the renamed list.
        inject(ProgressController.class).hideProgress();
        idle();
        assertEquals("Groceries", title());
    }

    // ---- helpers

    private SharedList addList(String name) {
        SharedList list = new SharedList();
        list.setName(name);
        list.setModificationDate(DateUtils.currentSecondUtc());
        inject(SharedListStore.class).add(list);
        return list;
    }

    private SharedTask addTask(SharedList list, String title, Long dueDate) {
        SharedTask task = new SharedTask();
        task.setTitle(title);
        task.setSharedList(list);
        task.setDueDate(dueDate);
        // isDueSet follows whether a due date was given, so null makes an undated task.
        task.setIsDueSet(dueDate != null);
        task.setCreationDate(DateUtils.currentSecondUtc());
        tasks.add(task);
        return task;
    }

    private void limitTasks(int max) {
        // Read-modify-write of the stored user; setUser stores the changed cap.
        UserStore users = inject(UserStore.class);
        User user = users.getUser();
        user.setMaxCurrentTasks(max);
        users.setUser(user);
    }

    private SharedPreferences settings() {
        // Per-widget preferences file named widget_ plus the id, opened with mode 0.
        return app.getSharedPreferences("widget_" + widgetId, 0);
    }

    private WidgetBuyDialogActivity configure() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(WidgetBuyDialogActivity.class, intent).setup().get();
    }

    private void send(Intent intent) {
        // setClass makes the broadcast explicit to the provider; idle runs its onReceive and
        // anything that posts.
        app.sendBroadcast(intent.setClass(app, WidgetTasksListProvider.class));
        idle();
    }

    /** Taps a button of the widget as shown on the home screen. */
    private void tap(int id) {
        // performClick on the inflated widget view fires what the widget bound to that view, and
        // idle lets the resulting broadcast or activity start run.
        view().findViewById(id).performClick();
        idle();
    }

    private void refresh() {
        // Refresh sends an array of ids, not the single id extra that the checkbox broadcast uses.
        send(new Intent("com.valrovel.widget.REFRESH_LISTS").putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
    }

    private <T extends Activity> T start(Class<T> type) {
        // Pops the next activity start recorded on the application and fails if it names another
        // class, then builds the activity with that same intent so its extras arrive.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private View view() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    private String title() {
        return ((TextView) view().findViewById(R.id.txt_widget_tasks_list_spinner)).getText().toString();
    }

    /** The rows the widget's list shows: each row's name and its date or list text. */
    private List<String> rows() {
        // Builds the service fresh and asks for a factory with a content Uri whose body is the
        // widget id; onDataSetChanged loads the rows before getCount is read.
        RemoteViewsService service = Robolectric.setupService(WidgetTasksListService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent().setData(Uri.fromParts("content", String.valueOf(widgetId), null)));
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Applies each RemoteViews row into a throwaway FrameLayout parent to get real views.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            // A header row joins its two parts; a task row joins its name with the date text, or
            // with an empty string when the date view is hidden.
            if (row.findViewById(R.id.llHeader).getVisibility() == View.VISIBLE) {
                rows.add(text(row, R.id.txtHeaderFirstPart) + " " + text(row, R.id.txtHeaderSecPart));
            } else {
                TextView date = (TextView) row.findViewById(R.id.txtRowTaskDueDate);
                rows.add(text(row, R.id.txt_row_task_simple_name) + " " + (date.getVisibility() == View.VISIBLE ? date.getText() : ""));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View dialogView(android.support.v4.app.FragmentActivity activity, String tag) {
        // Finds the dialog by fragment tag; the cast expects a support DialogFragment.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void clickDialogButton(android.support.v4.app.FragmentActivity activity, String tag, int text) {
        // Clicks the dialog button by its visible text, for example the yes string.
        findText((ViewGroup) dialogView(activity, tag), activity.getString(text)).performClick();
        idle();
    }
}
