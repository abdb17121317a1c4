/*
 * Robolectric tests start MainActivity the way the app does and check its drawer, task lists,
 * completed tasks, dates view, options menu and drawer header against the local stores. No backend
 * runs here: setUp fills a user with a name, email and limits, then two lists, with Shop and Milk
 * in Home. start(list) puts a SHARED or LIST content type and the list id in the intent, or no
 * extras at all. menu() feeds ids to onMenuItemSelected as options-panel items. swipe(),
 * position() and find() locate tasks by title or by matching row items to task ids, and each step
 * is followed by idle() so posted work has run before assertions.
 */
package com.fendeno;

import static com.fendeno.TestSupport.addList;
import static com.fendeno.TestSupport.addTask;
import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.content;
import static com.fendeno.TestSupport.dialog;
import static com.fendeno.TestSupport.enter;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.reload;
import static com.fendeno.TestSupport.row;
import static com.fendeno.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The main screen as the app starts it: the drawer with its header and menus, the tasks of a list
 * or a date range, and the completed tasks of a list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private SharedListStore lists;
    private SharedTaskStore tasks;
    private User user;
    private SharedList home;
    private SharedList work;
    private SharedTask shop;
    private SharedTask milk;

    @Before
    public void setUp() {
        // Resolved once per test; the same store instances back reload() and the screens.
        lists = inject(SharedListStore.class);
        tasks = inject(SharedTaskStore.class);
        user = new User();
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail("ann@example.com");
        user.setMaxCurrentTasks(50);
        user.setMaxLists(5);
        // No shared lists allowed, and seven days of completed history kept.
        user.setMaxSharedLists(0);
        user.setCompletedHistoryDays(7);
        inject(UserStore.class).setUser(user);
        home = addList("Home", 10, false, true);
        work = addList("Work", 20, false, true);
        shop = addTask(home, null, "Shop", 10);
        // Shop comes first and Milk second in Home's rows, which the row indexes below rely on.
        milk = addTask(home, null, "Milk", 20);
    }

    @Test
    public void startsOnTheLatestListAndTheDrawerChoosesAListOrADateRange() {
        // With no extras the activity chooses the list itself; the title check shows it opened
        // Home.
        MainActivity main = start(null);
        await(() -> rows(content(main, TaskListContentFragment.class).taskListView) == 2);
        TaskListFragment3 menu = drawerMenu(main, TaskListFragment3.class);
        await(() -> menu.adapter != null);
        assertEquals("Home", main.getTitle());

        // Row 1 of the drawer menu is Work; selecting it switches the content and the title.
        new ListSingleTapHandler(menu).onRowSelected(1);
        idle();
        assertEquals(work.getSharedListId().intValue(), content(main, TaskListContentFragment.class).taskListId);
        assertEquals("Work", main.getTitle());

        menu.getView().findViewById(R.id.ll_menu_back).performClick();
        idle();
        // The back entry must bring up the drawer's root menu before the dates entry is tapped.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_drawer_root_menu).getVisibility());
        main.findViewById(R.id.txt_drawer_menu_dates).performClick();
        idle();
        DatesListFragment dates = drawerMenu(main, DatesListFragment.class);
        await(() -> dates.adapter != null);
        // The dates menu takes the range's enum value as its row position.
        new DatesRowSelectListener(dates).onRowSelected(DatesListType.TOMORROW.getValue());
        idle();
        assertEquals(DatesListType.TOMORROW, content(main, DatesContentFragment.class).datesListType);
        assertEquals(main.getString(R.string.tomorrow), main.getTitle());

        main.findViewById(R.id.ll_drawer_root_menu).setVisibility(View.VISIBLE);
        // Reshows the root menu and runs the menu-closed callback so the shared entry can be
        // tapped from the root.
        main.onMenuClosed();
        main.findViewById(R.id.txt_drawer_menu_shared).performClick();
        idle();
        // The drawer menu becomes a list menu again, now for shared lists.
        assertEquals(ContentMenuType.SHARED, drawerMenu(main, TaskListFragment3.class).contentType);
    }

    @Test
    public void listsAreAddedRenamedAndDeletedAndTheLimitOpensTheUpgrade() {
        MainActivity main = start(home);
        TaskListFragment3 menu = drawerMenu(main, TaskListFragment3.class);
        await(() -> menu.adapter != null);
        menu.getView().findViewById(R.id.task_list_add).performClick();
        idle();
        DialogFragment add = dialog(main, "newListFragment");
        ((EditText) add.getDialog().findViewById(R.id.txt_edit_list_name)).setText("Errands");
        press(add, R.id.btn_positive);
        // findLatest returns the list the dialog just created, which also becomes the content.
        SharedList errands = lists.findLatest();
        assertEquals("Errands", errands.getName());
        assertEquals(errands.getSharedListId().intValue(), content(main, TaskListContentFragment.class).taskListId);

        // Row 0 is the new list here, as the rename of Errands to Chores proves; a double tap
        // opens its edit dialog.
        new ListDoubleTapHandler(menu).onRowAction(0, null);
        idle();
        DialogFragment rename = dialog(main, "editListFragment");
        ((EditText) rename.getDialog().findViewById(R.id.txt_edit_list_name)).setText("Chores");
        press(rename, R.id.btn_positive);
        assertEquals("Chores", lists.findById(errands.getSharedListId()).getName());
        assertEquals("Chores", main.getTitle());

        new ListDoubleTapHandler(menu).onRowAction(0, null);
        idle();
        dialog(main, "editListFragment").getDialog().findViewById(R.id.btn_delete_list).performClick();
        idle();
        press(dialog(main, "confirmationDialog"), R.id.btn_positive);
        // Deletion only sets the deleted flag, and the content falls back to Home.
        assertTrue(lists.findById(errands.getSharedListId()).getIsDeleted());
        assertEquals(home.getSharedListId().intValue(), content(main, TaskListContentFragment.class).taskListId);

        // Home and Work remain, so a limit of 2 makes the add button open the billing dialog
        // instead of the name dialog.
        user.setMaxLists(2);
        inject(UserStore.class).setUser(user);
        menu.getView().findViewById(R.id.task_list_add).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("billingDialogFragment"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("newListFragment"));
    }

    @Test
    public void addsATypedTaskAndRefusesAnEmptyTitle() {
        MainActivity main = start(home);
        TaskListContentFragment list = content(main, TaskListContentFragment.class);
        list.addTaskButton.performClick();
        idle();
        EditText input = (EditText) list.getView().findViewById(R.id.editTextNewTask);
        assertEquals(View.VISIBLE, list.newTaskLayout.getVisibility());

        input.setText("Bread");
        // enter() on a title saves the task and clears the field for the next one.
        enter(input);
        assertEquals(3, tasks.countByListId(home.getSharedListId()));
        assertEquals("", input.getText().toString());

        // Enter on the empty field adds nothing and closes the panel.
        enter(input);
        idle();
        assertEquals(3, tasks.countByListId(home.getSharedListId()));
        assertEquals(View.GONE, list.newTaskLayout.getVisibility());
        assertEquals(3, rows(list.taskListView));

        list.addTaskButton.performClick();
        idle();
        input.setText("Eggs");
        // The back key, down then up, saves the typed title too: the count goes from 3 to 4 and
        // the panel hides.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(4, tasks.countByListId(home.getSharedListId()));
        assertEquals(View.GONE, list.newTaskLayout.getVisibility());
    }

    @Test
    public void tasksAreCompletedIndentedMovedAndDeleted() {
        MainActivity main = start(home);
        TaskListContentFragment list = content(main, TaskListContentFragment.class);
        // Row 1 is Milk, so its checkbox completes Milk.
        row(list.taskListView, 1).findViewById(R.id.imgBtnCheckbox).performClick();
        idle();
        assertTrue(reload(milk).getIsCompleted());

        list.addTaskButton.performClick();
        idle();
        EditText input = (EditText) list.getView().findViewById(R.id.editTextNewTask);
        input.setText("Bread");
        enter(input);
        // Indents the task just added; the next one typed lands at the same depth, so Butter
        // becomes Bread's sibling.
        menu(main, R.id.menu_move_right);
        input.setText("Butter");
        enter(input);
        SharedTask bread = find(home, "Bread");
        assertEquals("Butter", tasks.findSiblingsOf(bread).get(0).getTitle());
        menu(main, R.id.menu_task_done);

        // A swipe must be under way before onListSelected moves the swiped task to Work.
        swipe(list, shop);
        list.onListSelected(work.getSharedListId());
        idle();
        assertEquals(work.getSharedListId(), reload(shop).getSharedList().getSharedListId());
        // The move is stored at once, but the row leaves Home's list only after a reload, so this
        // waits for it.
        await(() -> position(list, shop) < 0);

        swipe(list, bread);
        // A null view is enough; the delete asks for confirmation through deleteDialog first.
        list.onDeleteClick(null);
        idle();
        press(dialog(main, "deleteDialog"), R.id.btn_positive);
        assertTrue(reload(bread).getIsDeleted());
    }

    @Test
    public void completedTasksAreMovedOutShownUncompletedAndDeleted() {
        // Milk is completed but still among the current tasks, ready to be moved out.
        milk.setIsCompleted(true);
        milk.setCompletionDate(DateUtils.currentSecondUtc());
        tasks.update6(milk);
        MainActivity main = start(home);
        menu(main, R.id.menu_move_to_completed);
        // The move asks for confirmation; afterwards Home's current view keeps only Shop.
        press(dialog(main, "alertDialogFragment"), R.id.btn_positive);
        assertTrue(reload(milk).getIsMovedToCompleted());
        await(() -> rows(content(main, TaskListContentFragment.class).taskListView) == 1);

        menu(main, R.id.menu_show_completed);
        CompletedTasksFragment completed = content(main, CompletedTasksFragment.class);
        assertEquals(home.getSharedListId(), completed.taskListId);
        // The completed view shows two rows for Home, and row 1 holds Milk.
        await(() -> rows(completed.listView) == 2);
        row(completed.listView, 1).findViewById(R.id.imgBtnCheckbox).performClick();
        idle();
        // Unchecking in the completed view uncompletes Milk.
        assertFalse(reload(milk).getIsCompleted());

        // Shop is made completed and moved out in the store only, without the screen.
        shop.setIsCompleted(true);
        shop.setIsMovedToCompleted(true);
        shop.setCompletionDate(DateUtils.currentSecondUtc());
        tasks.update6(shop);
        // The completed view's delete removes Shop, while Milk, uncompleted above, stays.
        menu(main, R.id.menu_delete);
        press(dialog(main, "deleteDialog"), R.id.btn_positive);
        assertTrue(reload(shop).getIsDeleted());
        assertFalse(reload(milk).getIsDeleted());

        menu(main, R.id.menu_show_current);
        assertNotNull(content(main, TaskListContentFragment.class));
    }

    @Test
    public void completedTasksShowTheirDueAndAlertDaysInTheUsersZone() {
        TimeZone zone = TimeZone.getDefault();
        // Sets the default zone to GMT-5 for this test; the finally block restores the old zone so
        // other tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            milk.setIsCompleted(true);
            milk.setIsMovedToCompleted(true);
            milk.setCompletionDate(DateUtils.currentSecondUtc());
            milk.setIsDueSet(true);
            milk.setDueDate(DateUtils.todayStartOffsetMillis());
            milk.setIsAlertSet(true);
            // The alert is 22 hours, 22 * 3,600,000 = 79,200,000 ms, after today's start as
            // DateUtils computes it; the row must still call that day today.
            milk.setAlertDate(DateUtils.todayStartMillis() + 22 * 3600000L);
            tasks.update6(milk);
            MainActivity main = start(home);
            menu(main, R.id.menu_show_completed);
            CompletedTasksFragment completed = content(main, CompletedTasksFragment.class);
            await(() -> rows(completed.listView) == 2);
            View row = row(completed.listView, 1);
            String today = main.getString(R.string.today);
            // The due text is exactly the today string, while the alert text starts with it plus a
            // space and a time.
            assertEquals(today, ((TextView) row.findViewById(R.id.txtRowTaskDueDate)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.txtRowTaskAlert)).getText().toString().startsWith(today + " "));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theDatesViewCountsAndShowsTheTasksDue() {
        shop.setDueDate(DateUtils.todayStartOffsetMillis());
        shop.setIsDueSet(true);
        tasks.update6(shop);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("contentMenuType", ContentMenuType.DATES.getValue());
        // Opens the dates content on the today range directly from the intent.
        intent.putExtra("datesListType", DatesListType.TODAY.getValue());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        DatesListFragment dates = drawerMenu(main, DatesListFragment.class);
        await(() -> dates.adapter != null);
        // Row 0 of the dates menu counts the one task due today, Shop.
        assertEquals("1", ((TextView) row(dates.getListView(), 0).findViewById(R.id.txtRowTaskCount)).getText().toString());
        assertEquals(main.getString(R.string.today), main.getTitle());
        DatesContentFragment today = content(main, DatesContentFragment.class);
        // The first row that is not read-only must be Shop.
        await(() -> "Shop".equals(nameOfFirstTask(today)));
    }

    @Test
    public void syncRunsFromTheMenu() {
        Account account = new Account("ann@example.com", "com.valrovel");
        // The menu's sync needs an account known to the AccountManager.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        MainActivity main = start(home);
        menu(main, R.id.menu_synchronize);
        // One sync request recorded for this account and authority shows the menu item requested
        // it.
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.valrovel").syncRequests);
    }

    @Test
    public void theHeaderShowsTheUserAndOpensNotificationsProfileOrLogin() {
        AppEnvironment.setLoggedIn(true);
        MainActivity main = start(home);
        View header = main.getSupportFragmentManager().findFragmentByTag("drawerHeader").getView();
        assertEquals("Ann", ((TextView) header.findViewById(R.id.user_first_name)).getText().toString());
        // The avatar shows the initials of the first and last name set in setUp.
        assertEquals("AL", ((TextView) header.findViewById(R.id.avatar_alt)).getText().toString());
        header.findViewById(R.id.ll_shared_notifications).performClick();
        // getNextStartedActivity consumes the intent it returns, so each assertion sees the next
        // start.
        assertEquals(NotificationsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) header).getChildAt(0).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppEnvironment.setLoggedIn(false);
        // A new activity is built so the header reflects the logged-out state.
        main = start(home);
        header = main.getSupportFragmentManager().findFragmentByTag("drawerHeader").getView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_user_not_logged).getVisibility());
        ((ViewGroup) header).getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity start(SharedList list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (list != null) {
            intent.putExtra("contentMenuType", list.getIsShared() ? ContentMenuType.SHARED.getValue() : ContentMenuType.LIST.getValue());
            intent.putExtra("taskListId", list.getSharedListId().intValue());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only list content has an adapter to wait for; any other content type ends the wait at
        // once.
        await(() -> !(content(main, Fragment.class) instanceof TaskListContentFragment)
                || content(main, TaskListContentFragment.class).adapter != null);
        return main;
    }

    private static <T extends Fragment> T drawerMenu(MainActivity main, Class<T> type) {
        return type.cast(main.getSupportFragmentManager().findFragmentByTag("drawerMenu"));
    }

    private static void menu(MainActivity main, int item) {
        // RoboMenuItem carries only the id, which is all the options handler needs here.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(item));
        idle();
    }

    /** Starts a swipe on the task's row, as the list's gesture detector does. */
    private static void swipe(TaskListContentFragment list, SharedTask task) {
        View row = row(list.taskListView, position(list, task));
        // Starts one pixel inside the row's top-left corner; onSwipeBegin must accept the swipe
        // for the move or delete that follows.
        assertTrue(new TaskSwipeGestureHandler(list).onSwipeBegin(row.getLeft() + 1, row.getTop() + 1, row));
    }

    private static int position(TaskListContentFragment list, SharedTask task) {
        // Rows are matched by their item's getPriority() against the task id; -1 means the task
        // has no row.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (list.adapter.itemAt(i).getPriority() == task.getTaskId()) return i;
        }
        return -1;
    }

    private static String nameOfFirstTask(DatesContentFragment dates) {
        ListView list = dates.getListView();
        for (int i = 0; i < rows(list); i++) {
            com.valrovel.items.TreeNode node = (com.valrovel.items.TreeNode) list.getAdapter().getItem(i);
            // Skips read-only rows and returns the name of the first editable one, or null when
            // there is none.
            if (!node.isReadOnly()) return node.getName();
        }
        return null;
    }

    private SharedTask find(SharedList list, String title) {
        for (SharedTask task : tasks.findByListId(list.getSharedListId())) {
            if (title.equals(task.getTitle())) return task;
        }
        // Fails with the missing title when no task in the list has it.
        throw new AssertionError(title);
    }
}
