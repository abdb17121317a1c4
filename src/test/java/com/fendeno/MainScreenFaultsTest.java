/*
 * Robolectric tests drive MainActivity, the tutorial and the sync adapter against a BackendServer
 * started on a fixed port. They cover the quick-add field's keyboard action, the drawer's dates
 * menu and list taps, the list-limit dialog, finishing the tutorial across a logout, and push
 * registration during a sync. setUp stores a user with its limits, then two lists with one task in
 * Home. start() opens Home and waits until both the content and the drawer adapters exist. sync()
 * calls SyncAdapter.onPerformSync on the test thread and then idles the main looper, so work the
 * adapter posts has run before any assertion.
 */
package com.fendeno;

import static com.fendeno.TestSupport.addList;
import static com.fendeno.TestSupport.addTask;
import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.content;
import static com.fendeno.TestSupport.dialog;
import static com.fendeno.TestSupport.findText;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.logIn;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.reload;
import static com.fendeno.TestSupport.row;
import static com.fendeno.TestSupport.rows;
import static com.fendeno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovel.account.LogoutTask;
import com.valrovel.datasync.SyncAdapter;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.RegistrationStore;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import backend.BackendServer;

/**
 * The main screen's drawer and quick add, the tutorial's end and the sync's push
 * registration, each from the app's own screens or its sync adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFaultsTest {

    private BackendServer backend;
    private User user;
    private SharedList home;
    private SharedTask shop;

    @Before
    public void setUp() {
        // Started before anything else in each test and stopped in stopBackend after it, so every
        // test starts a fresh server on the same port.
        backend = BackendServer.start(8765);
        user = new User();
        // The limits are 50 current tasks and 5 lists; Home and Work use two of the five, which
        // theListLimitIsToldAsAListLimit lowers to 2 to reach the limit.
        user.setMaxCurrentTasks(50);
        user.setMaxLists(5);
        // Stored through the injected UserStore, so the screens started later see these limits.
        inject(UserStore.class).setUser(user);
        home = addList("Home", 10, false, true);
        addList("Work", 20, false, true);
        // Home holds only Shop, so the quick-add test expects a count of 1 plus each title it
        // adds.
        shop = addTask(home, null, "Shop", 10);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theSoftKeyboardsActionAddsTasksAndSavesTitles() {
        MainActivity main = start();
        TaskListContentFragment list = content(main, TaskListContentFragment.class);
        // Opens the new-task panel with its editTextNewTask field.
        list.addTaskButton.performClick();
        idle();
        EditText input = (EditText) list.getView().findViewById(R.id.editTextNewTask);
        input.setText("Bread");
        // A done action on non-empty text adds a task: Shop plus Bread plus Butter gives the 3
        // asserted below.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        input.setText("Butter");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // On the empty field it closes the panel.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Still 3 after the third action, so the empty field added no task.
        assertEquals(3, inject(SharedTaskStore.class).countByListId(home.getSharedListId()));
        assertEquals(3, rows(list.taskListView));

        // The dates view's field takes a title the same way.
        shop.setDueDate(DateUtils.todayStartOffsetMillis());
        shop.setIsDueSet(true);
        inject(SharedTaskStore.class).update6(shop);
        // A second MainActivity, this time on the DATES content type, without a dates range extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("contentMenuType", ContentMenuType.DATES.getValue());
        DatesContentFragment dates = content(Robolectric.buildActivity(MainActivity.class, intent).setup().get(), DatesContentFragment.class);
        // Waits for the adapter to exist and hold more than one item, so the search below can
        // reach Shop's row.
        await(() -> dates.datesAdapter != null && dates.datesAdapter.getCount() > 1);
        int row = 0;
        while (dates.datesAdapter.itemAt(row).getPriority() != shop.getTaskId()) row++;
        // The row action with a null view opens the dates view's own title field for that row.
        new EditItemListener(dates).onRowAction(row, null);
        dates.newTaskEditText.setText("Buy milk");
        dates.newTaskEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // reload reads Shop back from the store, so the new title must have been saved, not only
        // shown.
        assertEquals("Buy milk", reload(shop).getTitle());
    }

    @Test
    public void theDatesMenuKeepsTheListsTitle() {
        MainActivity main = start();
        // The back entry returns the drawer to its root menu, where the dates entry lives.
        drawerMenu(main).getView().findViewById(R.id.ll_menu_back).performClick();
        idle();
        main.findViewById(R.id.txt_drawer_menu_dates).performClick();
        idle();
        // The dates fragment takes the drawerMenu tag the list menu held, which is why this cast
        // works.
        DatesListFragment dates = (DatesListFragment) main.getSupportFragmentManager().findFragmentByTag("drawerMenu");
        await(() -> dates.adapter != null);
        // No date range has been picked yet, so the content and its title still belong to Home.
        assertEquals("Home", main.getTitle());
    }

    @Test
    public void anEmptyListNameLeavesTheDrawerWorking() {
        MainActivity main = start();
        TaskListFragment3 menu = drawerMenu(main);
        menu.getView().findViewById(R.id.task_list_add).performClick();
        idle();
        // Pressing OK with the name field left empty must close the dialog and leave the drawer
        // usable.
        press(dialog(main, "newListFragment"), R.id.btn_positive);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("newListFragment"));
        // A tap on the second row's name, left of its edit button.
        View work = row(menu.listView, 1);
        // x = 5 keeps the tap at the row's left edge, on the name; y is the row's middle, e.g. top
        // 100 and height 60 give 100 + 30 = 130.
        int x = 5, y = work.getTop() + work.getHeight() / 2;
        // Down at time 0 and up at 10 ms with no meta state, a plain tap on the list view.
        menu.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.listView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock by a second so any delayed tap handling has run before
        // the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Work", main.getTitle());
    }

    @Test
    public void theListLimitIsToldAsAListLimit() {
        // Home and Work already make two lists, so with a limit of 2 the add button hits the
        // limit.
        user.setMaxLists(2);
        inject(UserStore.class).setUser(user);
        MainActivity main = start();
        drawerMenu(main).getView().findViewById(R.id.task_list_add).performClick();
        idle();
        View billing = dialog(main, "billingDialogFragment").getView();
        // The billing dialog's message must speak of lists, the limit that was reached.
        assertTrue(((TextView) billing.findViewById(R.id.txt_limit_message)).getText().toString().contains("lists"));
    }

    @Test
    public void aFinishedTutorialStaysSeenAfterLoggingOutAndIn() throws Exception {
        registerUser("Bob Roe", "bob@example.com", "secret2", false);
        logInFromStart();
        // awaitStarted returns the intent the login flow started; building it gives a live
        // tutorial screen.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, awaitStarted(TutorialActivity.class)).setup().get();
        // Android syncs an account as soon as it is added.
        Account account = inject(AccountProvider.class).getSelectedAccount();
        // Syncs with null extras right after login, as Android does when an account is added.
        sync(account, null);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
        // Jumps straight to the last page without smooth scrolling, where the finish title is
        // shown.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        findText(pager, tutorial.getString(R.string.tutorial_finish_title)).performClick();
        awaitStarted(MainActivity.class);

        // The app asks for a sync; Android runs it through the app's sync adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.valrovel");
        // Exactly one sync request must have been recorded for this account and authority.
        assertEquals(1, status.syncRequests);
        // Replays that request with the extras the app passed, through the same adapter call.
        sync(account, status.syncExtras);

        // Logging out removes the account, and with it Android drops the account's periodic sync.
        new LogoutTask(tutorial).logout();
        // Done by hand because the test environment does not drop the account's periodic sync on
        // logout.
        ContentResolver.removePeriodicSync(account, "com.valrovel", new Bundle());
        // Logging in again must reach MainActivity, not show the tutorial a second time.
        logInFromStart();
        awaitStarted(MainActivity.class);
    }

    @Test
    public void aSyncRegistersTheDeviceForPushes() throws Exception {
        registerUser("Bob Roe", "bob@example.com", "secret2", true);
        logIn("bob@example.com", "secret2", true);
        // A local list owned by the user exists before the sync runs.
        SharedList errands = new SharedList();
        errands.setName("Errands");
        errands.setIsOwner(true);
        inject(SharedListStore.class).add(errands);

        // The account is built from the email and account type rather than read from
        // AccountProvider.
        sync(new Account("bob@example.com", "com.valrovel"), null);
        String registrationId = inject(RegistrationStore.class).getRegistrationId();
        assertFalse(registrationId.isEmpty());
        // The id kept locally must match the one the backend stored for this user.
        assertEquals(registrationId, backend.registrationIdOf("bob@example.com"));
    }

    private MainActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("contentMenuType", ContentMenuType.LIST.getValue())
                .putExtra("taskListId", home.getSharedListId().intValue());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for both adapters, so tests can use the content list and the drawer menu at once.
        await(() -> content(main, TaskListContentFragment.class).adapter != null && drawerMenu(main).adapter != null);
        return main;
    }

    private static void sync(Account account, Bundle extras) {
        // A fresh SyncResult and a null content provider client are passed on each call.
        new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(account, extras, "com.valrovel", null, new SyncResult());
        idle();
    }

    /**
     * Goes through the startup and login screens and taps login without waiting; callers await the
     * activity that follows.
     */
    private void logInFromStart() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupLoginButton).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
        type(login, R.id.txtUserEmail, "bob@example.com");
        type(login, R.id.txtUserPassword, "secret2");
        login.findViewById(R.id.loginButton).performClick();
    }

    private static TaskListFragment3 drawerMenu(MainActivity main) {
        // The cast throws a ClassCastException while the dates fragment holds the drawerMenu tag.
        return (TaskListFragment3) main.getSupportFragmentManager().findFragmentByTag("drawerMenu");
    }
}
