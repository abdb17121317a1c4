/*
 * Robolectric tests that run LogoutTask and ChangePasswordTask against a backend server that
 * starts on port 8765 before each test and stops after it. Setup registers one user and signs in.
 * Each task reports through the shared callback into result, which run() clears before starting
 * the task, so null afterwards means nothing was delivered.
 */
package com.valrovel.account;

import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.fendeno.R;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.model.SharedList;
import com.valrovel.repository.SharedListStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

/**
 * The account jobs the settings screens start, each through its task against the backend
 * stand-in on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer backend;
    private Activity activity;
    private AccountService accounts;
    private Object[] result;

    /**
     * Keeps whatever values the task delivered, for checks after run().
     */
    private final TaskCallback callback = new TaskCallback() {
        @Override
        public void onResult(Object... values) {
            result = values;
        }
    };

    @Before
    public void signIn() throws Exception {
        backend = BackendServer.start(8765);
        // A bare RoboActivity gives the tasks an activity context and an injector.
        activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        accounts = RoboGuice.getInjector(activity).getInstance(AccountService.class);
        // Registers through the app's own service, then signs in with clearData true, which wipes
        // the local lists first.
        accounts.register("/api/Account/Register", "Ann Lee", "ann@example.com", "secret1");
        logIn("ann@example.com", "secret1", true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void logoutKeepsOrWipesLocalData() throws Exception {
        SharedListStore lists = RoboGuice.getInjector(activity).getInstance(SharedListStore.class);
        SharedList list = new SharedList();
        list.setName("Work");
        lists.add(list);

        // The default task keeps local data: afterwards the user is signed out and the token is
        // gone, but the list is still there.
        LogoutTask keeping = new LogoutTask(activity);
        keeping.setListener(callback);
        run(keeping);
        assertFalse(AppEnvironment.isLoggedIn());
        assertNull(AppEnvironment.getAccessToken());
        assertEquals(1, lists.countAll());

        // Signing in again with clearData can wipe the list, so it is added again before the
        // wiping logout.
        logIn("ann@example.com", "secret1", true);
        lists.add(list);
        LogoutTask wiping = new LogoutTask(activity);
        wiping.setKeepData(false);
        wiping.setListener(callback);
        run(wiping);
        assertEquals(0, lists.countAll());
    }

    @Test
    public void changePasswordShowsTheServersRefusalOfTheOldPassword() throws Exception {
        // Wrong old password with a matching new pair: the server's refusal must leave no result
        // and show the incorrect-password toast.
        ChangePasswordTask wrongOld = changePassword("nope", "secret2", "secret2");
        run(wrongOld);
        assertNull(result);
        assertEquals(activity.getString(R.string.message_incorrect_password), ShadowToast.getTextOfLatestToast());
    }

    private ChangePasswordTask changePassword(String oldPassword, String newPassword, String confirmPassword) {
        ChangePasswordTask task = new ChangePasswordTask(activity);
        task.setOldPassword(oldPassword);
        task.setNewPassword(newPassword);
        task.setConfirmPassword(confirmPassword);
        task.setListener(callback);
        return task;
    }

    /** Starts the task as the screens do and waits until its result reached the UI thread. */
    private void run(ActivityAsyncTask<?> task) throws Exception {
        // Cleared first so a value from an earlier run cannot pass for this one.
        result = null;
        task.execute();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling on each pass so the
        // task's main-thread steps run. The last idle runs anything still queued, whether the loop
        // stopped on FINISHED or on the limit.
        for (int i = 0; i < 500 && task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }
}
