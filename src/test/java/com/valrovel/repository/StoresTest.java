/*
 * Checks the stores and DatabaseHelper as RoboGuice's injector provides them, against the real
 * database file. Lists and tasks are written through the TestSupport helpers and the stores, then
 * read back through the stores' queries, counts and sums. The tests cover reading a task tree
 * back, aggregate queries that skip the deleted row, sets of unsynchronized rows, list filters for
 * ownership and inbox, an upgrade from the old list and task tables, and the user read from the
 * CurrentUser preferences file.
 */
package com.valrovel.repository;

import static com.fendeno.TestSupport.addList;
import static com.fendeno.TestSupport.addTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.inject.Injector;
import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.Task;
import com.valrovel.model.TaskList;
import com.valrovel.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import roboguice.RoboGuice;

/**
 * The database and the stores as the app's module binds them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private Application app;
    private Injector injector;
    private SharedListStore lists;
    private SharedTaskStore tasks;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Stores come from the application's injector, so they share whatever bindings the app
        // module sets.
        injector = RoboGuice.getInjector(app);
        lists = injector.getInstance(SharedListStore.class);
        tasks = injector.getInstance(SharedTaskStore.class);
    }

    @Test
    public void listWithTasksAndSubtasksIsStoredAndReadBack() {
        // The helper is bound as a single instance: both lookups return the same object.
        assertTrue(injector.getInstance(DatabaseHelper.class) == injector.getInstance(DatabaseHelper.class));
        SharedList list = addList("Home", 10.0, false, false);
        SharedTask milk = addTask(list, null, "Milk", 20.0);
        SharedTask shop = addTask(list, null, "Shop", 10.0);
        addTask(list, shop, "Bread", 10.0);
        addTask(list, shop, "Eggs", 20.0);
        // The writes above created the database file named EveryDay.db.
        assertTrue(app.getDatabasePath("EveryDay.db").exists());

        SharedList read = lists.findByGuid(list.getSharedListGuid());
        assertEquals("Home", read.getName());
        List<SharedTask> roots = tasks.findByListId(read.getSharedListId());
        assertEquals(2, roots.size());
        // Root tasks come back ordered by the helper's last argument: Shop (10) before Milk (20).
        assertEquals("Shop", roots.get(0).getTitle());
        assertEquals(milk.getTaskGuid(), roots.get(1).getTaskGuid());
        // findSiblingsOf on Shop returns Shop's children, Bread and then Eggs.
        List<SharedTask> children = tasks.findSiblingsOf(roots.get(0));
        assertEquals("Bread", children.get(0).getTitle());
        assertEquals("Eggs", children.get(1).getTitle());
        // Reading a child by id resolves its parent far enough to read the title.
        assertEquals("Shop", tasks.findById(children.get(1).getTaskId()).getParent().getTitle());
    }

    @Test
    public void taskPositionsAndCountsComeFromLiveTasks() {
        SharedList list = addList("Home", 10.0, false, false);
        int listId = list.getSharedListId();
        SharedTask shop = addTask(list, null, "Shop", 10.0);
        addTask(list, null, "Milk", 30.0);
        addTask(list, shop, "Bread", 5.0);
        SharedTask eggs = addTask(list, shop, "Eggs", 15.0);
        SharedTask gone = addTask(list, null, "Gone", 50.0);
        gone.setIsDeleted(true);
        tasks.update6(gone);
        eggs.setIsCompleted(true);
        tasks.update6(eggs);

        // Five tasks are stored and Gone is deleted; these are the values the store gives with
        // Eggs completed.
        assertEquals(10.0, tasks.getMinDuration(listId), 0);
        assertEquals(30.0, tasks.sumDuration(listId), 0);
        assertEquals(15.0, tasks.getAverageDuration(shop.getTaskId()), 0);
        // 4, not 5: the deleted task is left out.
        assertEquals(4, tasks.countByListId(listId));
        assertEquals(1, tasks.getSortOrder(listId));
        assertEquals(1, tasks.getMaxPosition(shop.getTaskId()));
        assertEquals(1, tasks.countByListIdAndFlag(shop.getTaskId(), true));
        // A list id with no tasks gives a sum of 0.0, not an error.
        assertEquals(0.0, tasks.sumDuration(listId + 1), 0);
    }

    @Test
    public void unsynchronizedSetsHoldOnlyUnsentRows() {
        SharedList sent = addList("Sent", 10.0, false, false);
        SharedList local = addList("Local", 20.0, false, false);
        // Lists from addList count as synchronized, so only those whose flag is cleared appear
        // below.
        local.setIsSynchronize(false);
        lists.update(local);
        addTask(sent, null, "Sent task", 10.0);
        SharedTask unsent = addTask(local, null, "New task", 10.0);
        unsent.setIsSynchronize(false);
        tasks.update6(unsent);

        // Only the task with its flag cleared counts; the task in the sent list does not.
        assertEquals(1, tasks.countUnsynchronized());
        assertEquals("New task", tasks.findUnsynchronized().get(0).getTitle());
        assertEquals(1, lists.findUnsynchronized().size());
        assertEquals("Local", lists.findUnsynchronized().get(0).getName());
        assertEquals(1, lists.countUnsynchronized());
    }

    @Test
    public void listQueriesSeparatePersonalSharedAndInbox() {
        // An empty table gives null.
        assertNull(lists.findLatest());
        addList("Work", 20.0, false, false);
        SharedList team = addList("Team", 5.0, true, false);
        team.setIsOwner(true);
        lists.update(team);
        addList("Joined", 40.0, true, false);
        SharedList inbox = addList("Inbox", 30.0, false, false);
        inbox.setIsInbox(true);
        lists.update(inbox);
        SharedList old = addList("Old", 1.0, false, false);
        old.setIsDeleted(true);
        lists.update(old);

        // Inbox is returned, and the deleted Old list added after it is passed over.
        assertEquals("Inbox", lists.findLatest().getName());
        assertEquals(2, lists.findByOwnership(false).size());
        assertEquals("Team", lists.findByOwnership(true).get(0).getName());
        assertEquals(2, lists.countPersonal());
        assertEquals(1, lists.countByOwner(true));
        // 20 is the Work list's value and 40 the Joined list's.
        assertEquals(20.0, lists.sumProgress(false), 0);
        assertEquals(40.0, lists.averageProgress(true), 0);
        // 5 counts all lists, including the deleted Old one.
        assertEquals(5, lists.countAll());
        // Team is owned, so a lookup for a list that is not owned finds nothing.
        assertNull(lists.findByGuidAndOwner(team.getSharedListGuid(), false));
        lists.deleteAll();
        assertEquals(0, lists.countAll());
    }

    @Test
    public void upgradeMovesOldListsAndTasksIntoSharedTables() throws Exception {
        DatabaseHelper helper = injector.getInstance(DatabaseHelper.class);
        TaskList old = new TaskList();
        old.setName("Inbox");
        old.setTaskListGuid("old-guid");
        helper.getTaskListDao().create(old);
        Task parent = new Task();
        parent.setTitle("Parent");
        parent.setTaskList(old);
        helper.getTaskDao().create(parent);
        Task child = new Task();
        child.setTitle("Child");
        child.setDepth(1);
        child.setParent(parent);
        child.setTaskList(old);
        helper.getTaskDao().create(child);
        // The helper is closed with version 306 stamped, so the next helper opens an older schema
        // and must upgrade it.
        helper.getWritableDatabase().setVersion(306);
        helper.close();

        // Built by hand and injected so it opens the database fresh instead of reusing the bound
        // instance.
        DatabaseHelper upgraded = new DatabaseHelper();
        injector.injectMembers(upgraded);
        SharedList list = upgraded.getSharedListDao().queryForEq("SharedListGuid", "old-guid").get(0);
        // The moved list comes out marked inbox and not shared.
        assertTrue(list.getIsInbox());
        assertFalse(list.getIsShared());
        SharedTask movedChild = upgraded.getSharedTaskDao().queryForEq("Title", "Child").get(0);
        // The parent link and the list survive the move into the shared tables.
        assertEquals("Parent", movedChild.getParent().getTitle());
        assertEquals(list.getSharedListId(), movedChild.getSharedList().getSharedListId());
        // The upgrade leaves the schema at version 308.
        assertEquals(308, upgraded.getReadableDatabase().getVersion());
    }

    @Test
    public void userIsReadFromTheSettingsFile() {
        UserStore users = injector.getInstance(UserStore.class);
        // A user that was never saved has an empty guid and no modification date.
        assertEquals("", users.getUser().getUserGuid());
        assertNull(users.getUser().getModificationDate());

        User user = users.getUser();
        user.setUserGuid("u1");
        user.setMaxLists(3);
        user.setModificationDate(1000L);
        users.setUser(user);
        // Writing the preferences directly shows that getUser reads these keys from the file again
        // on the next call.
        app.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).edit()
                .putString("FirstName", "Ann").putBoolean("AutoMoveToCompleted", true).commit();

        User read = users.getUser();
        assertEquals("u1", read.getUserGuid());
        assertEquals(3, read.getMaxLists());
        assertEquals(1000L, read.getModificationDate().longValue());
        assertEquals("Ann", read.getFirstName());
        assertTrue(read.getAutoMoveToCompleted());
        // A key never written gives false.
        assertFalse(read.getIsPro());
    }
}
