/*
 * Robolectric tests start MainActivity and the settings and notifications screens it opens, then
 * check menu routing, the dates views' add button and drag behaviour, and the offline path from
 * the drawer header. setUp starts a BackendServer and stores a user with a task limit before
 * creating one list; tearDown stops the server after every test. The helpers build MainActivity,
 * open a dates view through intent extras, pick an options-menu item, build SettingsActivity from
 * the intent that started it and read its header fragments. send builds touch events that share
 * the downTime field, so a press, its moves and its release form one gesture.
 */
package com.fendeno;

import static com.fendeno.TestSupport.addList;
import static com.fendeno.TestSupport.addTask;
import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.dialog;
import static com.fendeno.TestSupport.enter;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.preferences.AboutUsSettingsFragment;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.preferences.TryoutAppSettingsFragment;
import com.valrovel.preferences.TryoutNotificationSettingsFragment;
import com.valrovel.preferences.TryoutUserSettingsFragment;
import com.valrovel.preferences.UserSettingsFragment;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Jobs of the main screen's options menu, its dates views and its drawer header, each from
 * MainActivity as the app starts it, against the backend stand-in on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuDatesJobsTest {

    private BackendServer backend;
    private SharedList home;
    /**
     * Set at ACTION_DOWN and reused by send for every event of the drag, since a gesture's events
     * must share one down time.
     */
    private long downTime;

    @Before
    public void setUp() {
        // Started for each test and stopped in tearDown, so every test gets its own server.
        backend = BackendServer.start(8765);
        User user = inject(UserStore.class).getUser();
        user.setMaxCurrentTasks(50);
        inject(UserStore.class).setUser(user);
        // Created after the user is stored; every test can add tasks to this list.
        home = addList("Home", 10, false, true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theMainMenuOpensSettingsInTryoutAndLoggedIn() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The tryout button is expected to lead to the tutorial first; MainActivity is then built
        // directly.
        startup.findViewById(R.id.startupTryoutButton).performClick();
        awaitStarted(TutorialActivity.class);
        SettingsActivity tryout = settings(menu(main(null), R.id.menu_settings));
        // Tryout settings list four header fragments plus a fifth header that has no fragment,
        // read here as null.
        assertEquals(Arrays.asList(TryoutUserSettingsFragment.class.getName(), TryoutNotificationSettingsFragment.class.getName(),
                TryoutAppSettingsFragment.class.getName(), AboutUsSettingsFragment.class.getName(), null), headers(tryout));

        // Clicking header 1 opens the tryout notification settings fragment, the first fragment in
        // the manager.
        shadowOf(tryout.getListView()).performItemClick(1);
        idle();
        PreferenceScreen screen = ((PreferenceFragment) tryout.getFragmentManager().getFragments().get(0)).getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Finds the IsNotificationsBarEnabled preference and clicks it through onItemClick, as
            // a tap would; turning it on posts the bar.
            if ("IsNotificationsBarEnabled".equals(((Preference) items.getItem(i)).getKey())) screen.onItemClick(null, null, i, 0);
        }
        NotificationManager bar = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(bar).getNotification("notificationBar", 1) != null);

        // Registering and logging in switch the app to a logged-in user before a fresh
        // MainActivity is built.
        registerUser("Ann Lee", "ann@example.com", "secret1", true);
        TestSupport.logIn("ann@example.com", "secret1", false);
        MainActivity main = main(null);
        List<String> fromMenu = headers(settings(menu(main, R.id.menu_settings)));
        ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("drawerHeader").getView()).getChildAt(0).performClick();
        assertEquals(headers(settings(awaitStarted(SettingsActivity.class))), fromMenu);
        assertEquals(UserSettingsFragment.class.getName(), fromMenu.get(0));
    }

    @Test
    public void theAddButtonOfADateViewAddsTasksDueOnItsFirstDay() {
        // The same steps run in the TODAY view and again in the TOMORROW view.
        for (DatesListType type : new DatesListType[] {DatesListType.TODAY, DatesListType.TOMORROW}) {
            DatesContentFragment dates = dates(type);
            dates.addTaskButton.performClick();
            idle();
            assertEquals(View.VISIBLE, dates.addTaskLayout.getVisibility());
            // The empty third title checks that a blank entry adds nothing: only two rows may
            // appear.
            for (String title : new String[] {"Post parcel", "Buy stamps", ""}) {
                dates.newTaskEditText.setText(title);
                enter(dates.newTaskEditText);
            }
            // Advances the main looper 1000 ms so delayed list refreshes have run before the rows
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < dates.datesAdapter.getCount(); i++) {
                TreeNode row = dates.datesAdapter.itemAt(i);
                // Read-only rows are skipped; for the other rows getPriority holds the task id
                // used for findById.
                if (row.isReadOnly()) continue;
                shown.add(row.getName());
                // Each added task must be due on the view's startDate, its first day.
                assertEquals(dates.startDate, inject(SharedTaskStore.class).findById(row.getPriority()).getDueDate());
            }
            assertEquals(Arrays.asList("Post parcel", "Buy stamps"), shown);
        }
    }

    /**
     * The rows are today's header, the task, Tomorrow's header and the next day's header; the gap
     * opens under the next day's header and the task is let go at its lower edge.
     */
    @Test
    public void aTaskDraggedUnderADayInNextSevenDaysIsDueThatDay() {
        SharedTask parcel = addTask(home, null, "Post parcel", 10);
        // Due today, so in the week view the task is row 1, under today's header at row 0.
        parcel.setDueDate(DateUtils.todayStartOffsetMillis());
        parcel.setIsDueSet(true);
        inject(SharedTaskStore.class).update6(parcel);
        DatesContentFragment week = dates(DatesListType.WEEK);
        ListView list = week.taskList;
        // Waits for more than four child rows so that rows 1 and 3 both exist.
        await(() -> list.getChildCount() > 4);
        // The drag runs 20 px inside the right edge, from the middle of row 1 down to one pixel
        // above the bottom of row 3.
        int x = list.getWidth() - 20;
        int fromY = (list.getChildAt(1).getTop() + list.getChildAt(1).getBottom()) / 2;
        int toY = list.getChildAt(3).getBottom() - 1;

        downTime = SystemClock.uptimeMillis();
        send(list, MotionEvent.ACTION_DOWN, x, fromY);
        // Holding past the long-press timeout plus 50 ms lets the list take the touch as the start
        // of a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Eight equal steps; with i = 4 the finger is halfway between fromY and toY.
        for (int i = 1; i <= 8; i++) send(list, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 8);
        send(list, MotionEvent.ACTION_UP, x, toY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // The drop must move the due date to the start of the day two days from today.
        assertEquals(DateUtils.dayStartOffsetMillis(2), reload(parcel).getDueDate());
        // After the refresh the task is row 3, under the header at row 2, which carries that day's
        // timestamp.
        await(() -> week.datesAdapter.itemAt(3).getPriority() == parcel.getTaskId());
        assertEquals(DateUtils.dayStartOffsetMillis(2), week.datesAdapter.itemAt(2).getTimestamp());
    }

    @Test
    public void offlineTheHeaderNotificationsEntryOffersTheConnectionSettings() throws Exception {
        registerUser("Ann Lee", "ann@example.com", "secret1", true);
        TestSupport.logIn("ann@example.com", "secret1", false);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = main(null);
        main.getSupportFragmentManager().findFragmentByTag("drawerHeader").getView().findViewById(R.id.ll_shared_notifications).performClick();

        NotificationsListActivity notifications = Robolectric.buildActivity(NotificationsListActivity.class,
                awaitStarted(NotificationsListActivity.class)).setup().get();
        // The positive button of the no-connection dialog must open the wireless settings screen.
        press(dialog(notifications, "noConnectionDialog"), R.id.btn_positive);
        assertEquals("android.settings.WIRELESS_SETTINGS", awaitStarted(null).getAction());
    }

    private MainActivity main(Intent intent) {
        // A null intent means a plain start of MainActivity.
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idle after setup lets work queued during creation finish before the caller inspects the
        // screen.
        idle();
        return main;
    }

    private DatesContentFragment dates(DatesListType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extras select the dates content and which dates list it shows.
        intent.putExtra("contentMenuType", ContentMenuType.DATES.getValue());
        intent.putExtra("datesListType", type.getValue());
        DatesContentFragment dates = (DatesContentFragment) main(intent).getSupportFragmentManager().findFragmentByTag("content");
        // The adapter is set asynchronously, so it is awaited before any test touches it.
        await(() -> dates.datesAdapter != null);
        return dates;
    }

    /** Picks an item of the options menu the screen has built, as a tap on it does. */
    private static Intent menu(MainActivity main, int id) {
        Menu menu = shadowOf(main).getOptionsMenu();
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        // The item must be visible, as a hidden item could not be tapped.
        assertEquals(true, item.isVisible());
        // onMenuItemSelected with FEATURE_OPTIONS_PANEL is the path a tap takes; the intent it
        // starts is returned.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return awaitStarted(null);
    }

    private static SettingsActivity settings(Intent intent) {
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /** The fragments of the headers the settings screen lists. */
    private static List<String> headers(SettingsActivity settings) {
        List<String> fragments = new ArrayList<String>();
        for (int i = 0; i < settings.getListAdapter().getCount(); i++) {
            // A header without a fragment adds null, so the list keeps one entry per header.
            fragments.add(((PreferenceActivity.Header) settings.getListAdapter().getItem(i)).fragment);
        }
        return fragments;
    }

    private void send(View view, int action, int x, int y) {
        // metaState 0 and the shared downTime; the event is recycled after dispatch and idle runs
        // any work the touch posted.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }
}
