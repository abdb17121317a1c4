package com.fendeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import roboguice.RoboGuice;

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
        lists = inject(SharedListStore.class);
        tasks = inject(SharedTaskStore.class);
        user = new User();
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail("ann@example.com");
        user.setMaxCurrentTasks(50);
        user.setMaxLists(5);
        user.setMaxSharedLists(0);
        user.setCompletedHistoryDays(7);
        inject(UserStore.class).setUser(user);
        home = addList("Home", 10, false);
        work = addList("Work", 20, false);
        shop = addTask(home, null, "Shop", 10);
        milk = addTask(home, null, "Milk", 20);
    }

    @Test
    public void startsOnTheLatestListAndTheDrawerChoosesAListOrADateRange() {
        MainActivity main = start(null);
        assertTrue(main.isDrawerOpen());
        assertEquals(2, rows(content(main, TaskListContentFragment.class).taskListView));
        TaskListFragment3 menu = drawerMenu(main, TaskListFragment3.class);
        assertEquals("Home", main.getTitle());

        new ListSingleTapHandler(menu).onRowSelected(1);
        idle();
        assertFalse(main.isDrawerOpen());
        assertEquals(work.getSharedListId().intValue(), content(main, TaskListContentFragment.class).taskListId);
        assertEquals("Work", main.getTitle());

        menu.getView().findViewById(R.id.ll_menu_back).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_drawer_root_menu).getVisibility());
        main.findViewById(R.id.txt_drawer_menu_dates).performClick();
        idle();
        DatesListFragment dates = drawerMenu(main, DatesListFragment.class);
        new DatesRowSelectListener(dates).onRowSelected(DatesListType.TOMORROW.getValue());
        idle();
        assertEquals(DatesListType.TOMORROW, content(main, DatesContentFragment.class).datesListType);
        assertEquals(main.getString(R.string.tomorrow), main.getTitle());

        main.findViewById(R.id.ll_drawer_root_menu).setVisibility(View.VISIBLE);
        main.onMenuClosed();
        main.findViewById(R.id.txt_drawer_menu_shared).performClick();
        idle();
        assertEquals(ContentMenuType.SHARED, drawerMenu(main, TaskListFragment3.class).contentType);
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
        enter(input);
        assertEquals(3, tasks.countByListId(home.getSharedListId()));
        assertEquals("", input.getText().toString());

        enter(input);
        idle();
        assertEquals(3, tasks.countByListId(home.getSharedListId()));
        assertEquals(View.GONE, list.newTaskLayout.getVisibility());
        assertEquals(3, rows(list.taskListView));
    }

    private MainActivity start(SharedList list) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (list != null) {
            intent.putExtra("contentMenuType", list.getIsShared() ? ContentMenuType.SHARED.getValue() : ContentMenuType.LIST.getValue());
            intent.putExtra("taskListId", list.getSharedListId().intValue());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static <T extends Fragment> T content(MainActivity main, Class<T> type) {
        return type.cast(main.getSupportFragmentManager().findFragmentByTag("content"));
    }

    private static <T extends Fragment> T drawerMenu(MainActivity main, Class<T> type) {
        return type.cast(main.getSupportFragmentManager().findFragmentByTag("drawerMenu"));
    }

    private static void enter(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private SharedList addList(String name, double position, boolean shared) {
        SharedList list = new SharedList();
        list.setSharedListGuid(name + "-guid");
        list.setName(name);
        list.setIsShared(shared);
        list.setIsOwner(true);
        list.setPosition(position);
        lists.add(list);
        return list;
    }

    private SharedTask addTask(SharedList list, SharedTask parent, String title, double position) {
        SharedTask task = new SharedTask();
        task.setTaskGuid(title + "-guid");
        task.setTitle(title);
        task.setSharedList(list);
        task.setParent(parent);
        task.setDepth(parent == null ? 0 : parent.getDepth() + 1);
        task.setPosition(position);
        task.setRepeatType(TaskRepeatType.NONE);
        tasks.add(task);
        return task;
    }

    private static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
