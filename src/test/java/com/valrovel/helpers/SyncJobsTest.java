/*
 * Robolectric tests that call SyncAdapter.onPerformSync directly in its default, list and shared
 * modes against a backend server on port 8765. They then check the local stores and the server's
 * change feed. The test registers itself as the SyncListener behind a SyncReceiver on the
 * application, so each sync's outcome lands in succeeded or failed. Setup registers a user without
 * hiding the tutorial and signs in with local data cleared; the backend is stopped after each
 * test.
 */
package com.valrovel.helpers;

import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.logIn;
import static com.fendeno.TestSupport.post;
import static com.fendeno.TestSupport.registerUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.os.Bundle;

import com.fendeno.R;
import com.valrovel.account.SyncGoogleResult;
import com.valrovel.account.SyncResult2;
import com.valrovel.datasync.SyncAdapter;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The sync jobs as Android runs them: the sync adapter's three modes against the backend stand-in,
 * their outcome reported through SyncReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest implements SyncListener {

    private BackendServer backend;
    private Context app;
    private SharedListStore lists;
    private SharedTaskStore tasks;
    /**
     * Last success and last failure reported by the receiver. sync() resets neither, so tests
     * clear succeeded themselves when a stale value would mislead.
     */
    private SyncResult2 succeeded;
    private Exception failed;

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(8765);
        app = RuntimeEnvironment.getApplication();
        lists = inject(SharedListStore.class);
        tasks = inject(SharedTaskStore.class);
        // The filter's action is the receiver's class name; outcomes broadcast under it reach the
        // callbacks at the end of this class.
        app.registerReceiver(new SyncReceiver(this), new IntentFilter("com.valrovel.datasync.SyncReceiver"));
        registerUser("Ann Lee", "ann@example.com", "secret1", false);
        logIn("ann@example.com", "secret1", true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void listsAndTasksGoBothWays() throws Exception {
        // An owned list with creation and modification dates set; the first default sync uploads
        // it together with both tasks.
        SharedList list = new SharedList();
        list.setName("Work");
        list.setIsOwner(true);
        list.setCreationDate(DateUtils.currentSecondUtc());
        list.setModificationDate(DateUtils.currentSecondUtc());
        lists.add(list);
        SharedTask kept = addTask(list, "Write report");
        SharedTask dropped = addTask(list, "Old idea");
        sync(SyncAdapter.MODE_DEFAULT);
        assertTrue(changes().contains("Write report"));
        // After upload the list has a guid in the store, which the later server-side update needs
        // as its ListId.
        String listId = lists.findById(list.getSharedListId()).getSharedListGuid();
        assertNotNull(listId);

        // Each edit gets a modification date 60000 past now and has its synchronize flag cleared
        // before being written back. The next default sync then sends the rename, the completion
        // and the deletion.
        long later = DateUtils.currentSecondUtc() + 60000;
        list = lists.findById(list.getSharedListId());
        list.setName("Office");
        list.setModificationDate(later);
        list.setIsSynchronize(false);
        lists.update(list);
        kept = tasks.findById(kept.getTaskId());
        kept.setIsCompleted(true);
        kept.setModificationDate(later);
        kept.setIsSynchronize(false);
        tasks.update6(kept);
        dropped = tasks.findById(dropped.getTaskId());
        dropped.setIsDeleted(true);
        dropped.setModificationDate(later);
        dropped.setIsSynchronize(false);
        tasks.update6(dropped);
        sync(SyncAdapter.MODE_DEFAULT);
        JSONObject server = new JSONObject(changes());
        // Reads the server's feed after the second sync. The renamed list is expected as entry 1
        // of ModifiedLists, and the task flags as quoted string values inside ModifiedTasks.
        assertEquals("Office", server.getJSONArray("ModifiedLists").getJSONObject(1).getJSONObject("ListDetails").getString("Name"));
        String serverTasks = server.getJSONArray("ModifiedTasks").toString();
        assertTrue(serverTasks.contains("\"IsCompleted\":\"true\""));
        assertTrue(serverTasks.contains("\"IsDeleted\":\"true\""));

        // another device renames the task on the server
        post("/api/SharedTasks/BatchUpdate", AppEnvironment.getAccessToken(), "Tasks[0][Method]", "Update",
                "Tasks[0][ListId]", listId, "Tasks[0][TaskId]", kept.getTaskGuid(),
                "Tasks[0][TaskDetails][Title]", "Final report", "Tasks[0][TaskDetails][IsCompleted]", "true",
                "Tasks[0][TaskDetails][ModificationDate]", DateUtils.toIsoString(later + 60000));
        // The remote rename is dated 60000 after the local edit. After this sync, listRefresh is
        // set and the local title matches the server.
        sync(SyncAdapter.MODE_DEFAULT);
        assertTrue(succeeded.listRefresh);
        assertEquals("Final report", tasks.findById(kept.getTaskId()).getTitle());
    }

    @Test
    public void googleImportBringsListsAndCounts() {
        // Seeds one Google list with two tasks. MODE_LIST imports it as a list the user does not
        // own, and the stored SyncGoogleResult records 1 list and 2 tasks.
        backend.addGoogleTasks("ann@example.com", "Groceries", "Milk", "Bread");
        sync(SyncAdapter.MODE_LIST);

        assertTrue(succeeded.listRefresh);
        SharedList imported = lists.findByOwnership(false).get(0);
        assertEquals("Groceries", imported.getName());
        assertEquals(2, tasks.findByListId(imported.getSharedListId()).size());
        SyncGoogleResult result = SyncGoogleResult.load(app);
        assertEquals(1, result.listsCount);
        assertEquals(2, result.tasksCount);
    }

    @Test
    public void userInfoRefreshAndRefusedToken() throws Exception {
        // The first name is changed directly on the server; a MODE_SHARED sync brings it into the
        // local user and sets userRefresh.
        post("/api/Account/EditPersonalInfo", AppEnvironment.getAccessToken(), "FirstName", "Anna");
        sync(SyncAdapter.MODE_SHARED);
        assertTrue(succeeded.userRefresh);
        assertEquals("Anna", inject(UserStore.class).getUser().getFirstName());

        // An unknown token makes the next sync fail. succeeded is reset first so an old result
        // cannot satisfy the check, and the failure arrives as a LoadException carrying the
        // incorrect-token message.
        AppEnvironment.setAccessToken("expired");
        succeeded = null;
        sync(SyncAdapter.MODE_DEFAULT);
        assertNull(succeeded);
        assertTrue(failed instanceof LoadException);
        assertEquals(app.getString(R.string.message_incorrect_access_token), failed.getMessage());
    }

    private SharedTask addTask(SharedList list, String title) {
        // Each task gets a fresh random guid and personal-values id, and every modification date
        // is set to the same current time.
        long now = DateUtils.currentSecondUtc();
        SharedTask task = new SharedTask();
        task.setTaskGuid(UUID.randomUUID().toString());
        task.setPersonalValuesId(UUID.randomUUID().toString());
        task.setTitle(title);
        task.setSharedList(list);
        task.setRepeatType(TaskRepeatType.NONE);
        task.setCreationDate(now);
        task.setModificationDate(now);
        task.setPositionModificationDate(now);
        task.setDateModificationDate(now);
        task.setPersonalValuesModificationDate(now);
        tasks.add(task);
        return task;
    }

    private void sync(int mode) {
        Bundle extras = new Bundle();
        extras.putInt(SyncAdapter.EXTRA_SYNC_MODE, mode);
        // Runs the adapter synchronously on the test thread, with the mode in extras, the
        // signed-in email as the account and no provider client. idle() then delivers the
        // receiver's broadcast.
        new SyncAdapter(app, true).onPerformSync(new Account("ann@example.com", "com.valrovel"), extras, "com.valrovel", null, new SyncResult());
        idle();
    }

    private String changes() throws Exception {
        // A POST with the current token and no body; the JSON reply is the server's view of
        // changes.
        return post("/api/SharedLists/GetChanges", AppEnvironment.getAccessToken());
    }

    @Override
    public void onSyncStarted(int syncMode) {
    }

    @Override
    public void onSyncSucceeded(int syncMode, SyncResult2 result) {
        succeeded = result;
    }

    @Override
    public void onSyncFailed(int syncMode, Exception error) {
        failed = error;
    }
}
