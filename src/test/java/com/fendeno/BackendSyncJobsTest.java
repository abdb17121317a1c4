/*
 * Tests sync with two users registered on the local backend before each test: the app signs in as
 * one, and the other acts through post() calls to the backend API. Each test drives the app's
 * screens, then runs sync(mode), which calls SyncAdapter.onPerformSync directly and asserts that
 * the newest SyncReceiver broadcast reports success. Results are checked in the local stores and
 * in the backend's changes() response. list, invite and respond set up shared lists and
 * invitations from the backend side; signInWithGoogle plays the WebView's part of the Google
 * login.
 */
package com.fendeno;

import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.dialog;
import static com.fendeno.TestSupport.findText;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.logIn;
import static com.fendeno.TestSupport.post;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.row;
import static com.fendeno.TestSupport.rows;
import static com.fendeno.TestSupport.settingsOn;
import static com.fendeno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.datasync.SyncAdapter;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.preferences.ImportSettingsFragment;
import com.valrovel.preferences.NotificationSettingsFragment;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.UserStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The app's sync against the backend stand-in with two users: the app is signed in as one, the
 * other acts from his own device through the backend's API. Each sync request is run through the
 * app's SyncAdapter, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendSyncJobsTest {

    private BackendServer backend;
    private Application app;
    /**
     * Auth tokens returned by registerUser, used by post() to act as each user on the backend.
     */
    private String ann, bob;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so users and lists do not carry over.
        backend = BackendServer.start(8765);
        app = RuntimeEnvironment.getApplication();
        ann = registerUser("Ann Lee", "ann@example.com", "secret1", true);
        bob = registerUser("Bob Smith", "bob@example.com", "secret1", true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aDeletedNotificationAndASettingSwitchedOnAgainStayAsTheUserLeftThem() throws Exception {
        // The second user declines, which leaves an answer notification for the owner before the
        // app signs in.
        respond(bob, invite(ann, list(ann, "Trip", true), "bob@example.com"), false);
        logIn("ann@example.com", "secret1", true);
        sync(SyncAdapter.MODE_DEFAULT);
        // leaving the notifications screen marks Bob's answer read, then it is deleted with its X
        ActivityController<NotificationsListActivity> controller = Robolectric.buildActivity(NotificationsListActivity.class).setup();
        // Pausing the screen marks the notification read; the sync sends that before the row is
        // deleted.
        controller.pause();
        sync(SyncAdapter.MODE_DEFAULT);
        NotificationsListActivity screen = controller.resume().get();
        // Presses the delete button on the first notification row.
        row((ListView) screen.findViewById(R.id.list_view_notifications), 0).findViewById(R.id.img_btn_row_notification_delete).performClick();
        // the sync that sends the deletion and two more
        for (int i = 0; i < 3; i++) sync(SyncAdapter.MODE_DEFAULT);
        // The deletion must hold locally and on the backend after the further syncs, with no
        // notification reappearing.
        assertEquals(0, inject(NotificationStore.class).countNotDeleted());
        assertTrue(changes(ann).getJSONArray("ModifiedNotifications").getJSONObject(0).getBoolean("IsDeleted"));

        // "E-mails about shared lists" switched off and on again, each synced
        PreferenceFragment settings = (PreferenceFragment) fragmentOf(settingsOn(NotificationSettingsFragment.class));
        // Two taps: the first switches the setting off and the second on again, each followed by a
        // sync, so the final true must win on both sides.
        for (int i = 0; i < 2; i++) {
            click(settings, "IsSharedEmailNotificationsEnabled");
            sync(SyncAdapter.MODE_DEFAULT);
        }
        assertTrue(inject(UserStore.class).getUser().getIsSharedEmailNotificationsEnabled());
        assertTrue(changes(ann).getJSONObject("UserInfo").getBoolean("IsSharedEmailNotificationsEnabled"));
    }

    @Test
    public void clearingAnInvitationShowsItDeclinedToTheSender() throws Exception {
        // Here the second user owns the list and invites the signed-in user.
        String trip = list(bob, "Trip", true);
        invite(bob, trip, "ann@example.com");
        logIn("ann@example.com", "secret1", true);
        sync(SyncAdapter.MODE_DEFAULT);
        NotificationsListActivity screen = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_all));
        idle();
        // Confirms clear-all, then waits until the notification list is empty before syncing the
        // declines.
        press(dialog(screen, "clearAllDialog"), R.id.btn_positive);
        await(() -> rows((ListView) screen.findViewById(R.id.list_view_notifications)) == 0);
        sync(SyncAdapter.MODE_DEFAULT);

        // the sender's members screen
        logIn("bob@example.com", "secret1", true);
        sync(SyncAdapter.MODE_DEFAULT);
        Intent intent = new Intent(app, ListMemberActivity.class)
                .putExtra("sharedListId", inject(SharedListStore.class).findByGuid(trip).getSharedListId().intValue());
        ListMemberActivity members = Robolectric.buildActivity(ListMemberActivity.class, intent).setup().get();
        shadowOf(members.membersListView).populateItems();
        assertNotNull(findText(members.membersListView, "bob@example.com"));
        // The invitee is gone from the members screen while the owner remains.
        assertNull(findText(members.membersListView, "ann@example.com"));
    }

    @Test
    public void deletingASyncedListDeletesItsTasksOnTheBackend() throws Exception {
        // A private list, with one task created on the backend before the app signs in.
        String errands = list(ann, "Errands", false);
        post("/api/SharedTasks/BatchUpdate", ann, "Tasks[0][Method]", "Create", "Tasks[0][ListId]", errands,
                "Tasks[0][TaskDetails][Title]", "Post letter", "Tasks[0][TaskDetails][Depth]", "0",
                "Tasks[0][TaskDetails][ModificationDate]", "2026-01-01T10:00:00", "Tasks[0][TaskPosition][Position]", "10",
                "Tasks[0][TaskPosition][ModificationDate]", "2026-01-01T10:00:00", "Tasks[0][TaskDates][RepeatType]", "0",
                "Tasks[0][TaskDates][ModificationDate]", "2026-01-01T10:00:00");
        logIn("ann@example.com", "secret1", true);
        sync(SyncAdapter.MODE_DEFAULT);
        int listId = inject(SharedListStore.class).findByGuid(errands).getSharedListId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskListFragment3 menu = (TaskListFragment3) main.getSupportFragmentManager().findFragmentByTag("drawerMenu");
        // The drawer's adapter is filled asynchronously.
        await(() -> menu.adapter != null);
        int position = 0;
        while (menu.adapter.getList(position).getOrder() != listId) position++;
        // The row action opens the edit-list dialog, whose delete button asks for confirmation.
        new ListDoubleTapHandler(menu).onRowAction(position, null);
        idle();
        dialog(main, "editListFragment").getDialog().findViewById(R.id.btn_delete_list).performClick();
        idle();
        press(dialog(main, "confirmationDialog"), R.id.btn_positive);
        sync(SyncAdapter.MODE_DEFAULT);

        JSONObject task = changes(ann).getJSONArray("ModifiedTasks").getJSONObject(0);
        assertEquals("Post letter", task.getJSONObject("TaskDetails").getString("Title"));
        // The backend returns IsDeleted as the text "true".
        assertEquals("true", task.getJSONObject("TaskDetails").getString("IsDeleted"));
    }

    @Test
    public void aRemovedMemberDropsTheListAndIsNoLongerSentIt() throws Exception {
        String trip = list(ann, "Trip", true);
        // The second user accepts, and the app then signs in as him.
        respond(bob, invite(ann, trip, "bob@example.com"), true);
        logIn("bob@example.com", "secret1", true);
        sync(SyncAdapter.MODE_DEFAULT);
        assertNotNull(inject(SharedListStore.class).findByGuid(trip));

        JSONArray members = changes(ann).getJSONObject("ModifiedMembers").getJSONArray("OtherMembers");
        // The owner removes the first entry in OtherMembers, the invited user's membership.
        post("/api/ListMembers/Remove", ann, "Id", members.getJSONObject(0).getString("MemberId"), "SharedListId", trip);
        sync(SyncAdapter.MODE_DEFAULT);
        // After one sync the list is gone locally, and the backend no longer sends it to him.
        assertNull(inject(SharedListStore.class).findByGuid(trip));
        assertEquals(0, changes(bob).getJSONArray("ModifiedSharedLists").length());
    }

    @Test
    public void logInWithGoogleReachesTheMainScreenAndImportBringsTheGoogleLists() throws Exception {
        // Ann's account holds the Google account ann.lee@gmail.com, with tasks in it
        String key = new JSONObject(post("/api/Account/AndroidLogIn", null, "Token", "device", "Email", "ann.lee@gmail.com")).getString("VerificationKey");
        post("/api/Account/AssociateWithGoogleAccount", ann, "VerificationKey", key);
        backend.addGoogleTasks("ann@example.com", "Groceries", "Milk", "Bread");
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupLoginButton).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
        login.findViewById(R.id.loginGoogleButton).performClick();
        // The Google button starts GoogleLoginActivity; its result is fed to LoginActivity as the
        // sign-in answer.
        login.onActivityResult(0, Activity.RESULT_OK, signInWithGoogle(awaitStarted(GoogleLoginActivity.class), "ann.lee@gmail.com"));
        awaitStarted(MainActivity.class);

        SettingsActivity settings = settingsOn(ImportSettingsFragment.class);
        ImportSettingsFragment fragment = (ImportSettingsFragment) fragmentOf(settings);
        settings.findViewById(R.id.btn_import).performClick();
        // Import repeats the Google sign-in, then requests a sync; the test waits for that request
        // and runs it in the mode its extras name.
        fragment.onActivityResult(0, Activity.RESULT_OK, signInWithGoogle(awaitStarted(GoogleLoginActivity.class), "ann.lee@gmail.com"));
        Account account = inject(AccountProvider.class).getSelectedAccount();
        await(() -> ShadowContentResolver.getStatus(account, "com.valrovel", true).syncRequests > 0);
        sync(ShadowContentResolver.getStatus(account, "com.valrovel").syncExtras.getInt(SyncAdapter.EXTRA_SYNC_MODE));
        // One list imported, shown by name among the lists the user does not own.
        assertEquals("1", ((TextView) settings.findViewById(R.id.txt_imported_lists)).getText().toString());
        assertEquals("Groceries", inject(SharedListStore.class).findByOwnership(false).get(0).getName());
    }

    @Test
    public void signupRefusesTheEmailAndPasswordThatChangingThemRefuses() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupSignupButton).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, awaitStarted(SignupActivity.class)).setup().get();
        type(signup, R.id.txtUserName, "Carl Day");
        // A bad e-mail and a two-character password; the e-mail is reported first.
        type(signup, R.id.txtUserEmail, "not-an-email");
        type(signup, R.id.txtUserPassword, "ab");
        signup.findViewById(R.id.signupButton).performClick();
        await(() -> signup.getString(R.string.message_incorrect_email).equals(ShadowToast.getTextOfLatestToast()));

        type(signup, R.id.txtUserEmail, "carl@example.com");
        // Waits for the button to be enabled again before the second try, which must fail on the
        // short password.
        await(() -> signup.findViewById(R.id.signupButton).isEnabled());
        signup.findViewById(R.id.signupButton).performClick();
        await(() -> signup.getString(R.string.message_field_to_short).equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed signup leaves the app signed in.
        assertFalse(AppEnvironment.isLoggedIn());
    }

    /** Runs a sync request through the app's sync adapter, as Android does, and checks it succeeded. */
    private void sync(int mode) {
        Bundle extras = new Bundle();
        extras.putInt(SyncAdapter.EXTRA_SYNC_MODE, mode);
        new SyncAdapter(app, true).onPerformSync(new Account("app", "com.valrovel"), extras, "com.valrovel", null, new SyncResult());
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches the broadcasts from newest to oldest; only the latest SyncReceiver broadcast
        // counts. The status defaults to -2 when missing, and the error extra becomes the failure
        // message.
        for (int i = sent.size() - 1; ; i--) {
            if ("com.valrovel.datasync.SyncReceiver".equals(sent.get(i).getAction())) {
                assertEquals(String.valueOf(sent.get(i).getSerializableExtra(SyncAdapter.EXTRA_ERROR_MESSAGE)),
                        SyncAdapter.STATUS_SUCCEEDED, sent.get(i).getIntExtra(SyncAdapter.EXTRA_SYNC_STATUS, -2));
                return;
            }
        }
    }

    /**
     * The WebView's part, which nothing plays under Robolectric: fetches the page GoogleLoginActivity
     * loads, submits its form with the Google account's e-mail, hands the cookies to CookieManager
     * and the address it lands on to onPageFinished. Returns the activity's result.
     */
    private static Intent signInWithGoogle(Intent started, String email) throws Exception {
        GoogleLoginActivity login = Robolectric.buildActivity(GoogleLoginActivity.class, started).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // Checks that the page holds the Email field before the form is posted.
        assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("name=\"Email\""));
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header and Set-Cookie values of the form
        // answer can be read.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("Email=" + email).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, List<String>> header : form.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) CookieManager.getInstance().setCookie(page, cookie);
            }
        }
        // The redirect address goes to the activity's WebViewClient as the finished page, with the
        // cookies already in CookieManager.
        shadowOf(web).getWebViewClient().onPageFinished(web, form.getHeaderField("Location"));
        return shadowOf(login).getResultIntent();
    }

    private static android.app.Fragment fragmentOf(SettingsActivity settings) {
        // Lets the fragment transaction commit before the fragment is read.
        idle();
        return settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps a preference in its list, as the screen does. */
    private static void click(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Scans the root adapter's items until the key matches, then clicks that position.
        for (int i = 0; ; i++) {
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
    }

    /**
     * Creates a list on the backend and returns its id. A shared list also gets its owner added as
     * a member with IsOwner true, taking the id and e-mail from UserInfo in the owner's changes.
     */
    private static String list(String token, String name, boolean shared) throws Exception {
        String id = new JSONObject(post("/api/SharedLists/Create", token, "ListDetails[Name]", name,
                "ListDetails[IsShared]", String.valueOf(shared), "ListDetails[ModificationDate]", "2026-01-01T10:00:00")).getString("Id");
        JSONObject owner = changes(token).getJSONObject("UserInfo");
        if (shared) post("/api/ListMembers/Create", token, "SharedListId", id, "UserId", owner.getString("UserId"), "Email", owner.getString("Email"), "IsOwner", "true");
        return id;
    }

    private static String invite(String token, String listId, String email) throws Exception {
        // Returns the new invitation's ListInvitationId.
        return new JSONObject(post("/api/ListInvitations/Invite", token, "SharedListId", listId, "Email", email)).getString("ListInvitationId");
    }

    /** The invited user answers from his own device. */
    private static void respond(String token, String invitationId, boolean accept) throws Exception {
        // Answers every notification carrying this invitation: Accept when accepting, Response
        // when declining.
        JSONArray notifications = changes(token).getJSONArray("ModifiedNotifications");
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.getJSONObject(i);
            if (!n.isNull("Invitation") && invitationId.equals(n.getJSONObject("Invitation").getString("ListInvitationId"))) {
                post(accept ? "/api/Notifications/Accept" : "/api/Notifications/Response", token,
                        "NotificationId", n.getString("NotificationId"), "IsAccepted", String.valueOf(accept));
            }
        }
    }

    private static JSONObject changes(String token) throws Exception {
        // Returns the parsed GetChanges response for the token's user.
        return new JSONObject(post("/api/SharedLists/GetChanges", token, "lastSyncId", ""));
    }
}
