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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.model.SharedList;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import roboguice.RoboGuice;

/**
 * Members, invitations and in-app notifications with two users on the backend stand-in: the app is
 * signed in as one of them, the other acts from his own device through the backend's API.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    private BackendServer backend;
    private String ann, bob, carl;
    private String listGuid;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(8765);
        ann = register("Ann Lee", "ann@example.com");
        bob = register("Bob Smith", "bob@example.com");
        carl = register("Carl Day", "carl@example.com");
        listGuid = new JSONObject(post("/api/SharedLists/Create", ann, "ListDetails[Name]", "Trip",
                "ListDetails[IsShared]", "true", "ListDetails[ModificationDate]", "2026-01-01T10:00:00")).getString("Id");
        post("/api/ListMembers/Create", ann, "SharedListId", listGuid, "UserId", userId(ann), "Email", "ann@example.com", "IsOwner", "true");
        post("/api/SharedTasks/BatchUpdate", ann, "Tasks[0][Method]", "Create", "Tasks[0][ListId]", listGuid,
                "Tasks[0][TaskDetails][Title]", "Pack bags", "Tasks[0][TaskDetails][Depth]", "0",
                "Tasks[0][TaskDetails][ModificationDate]", "2026-01-01T10:00:00", "Tasks[0][TaskPosition][Position]", "10",
                "Tasks[0][TaskPosition][ModificationDate]", "2026-01-01T10:00:00", "Tasks[0][TaskDates][RepeatType]", "0",
                "Tasks[0][TaskDates][ModificationDate]", "2026-01-01T10:00:00");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void ownerInvitesByEmailAndInviteeGetsTheInvitation() throws Exception {
        ListMemberActivity members = openMembers(ann);
        members.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invite_member));
        idle();
        DialogFragment dialog = (DialogFragment) members.getSupportFragmentManager().findFragmentByTag("inviteMemberDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.txt_invite_email)).setText(" Bob@Example.com ");
        dialog.getView().findViewById(R.id.btn_positive).performClick();
        idle();
        assertEquals(6, rows(members.membersListView));

        sync();
        JSONObject notification = changes(bob).getJSONArray("ModifiedNotifications").getJSONObject(0);
        assertTrue(notification.getString("Message").contains("Trip"));
        assertEquals(2, notification.getInt("Type"));
    }

    @Test
    public void selfAndExistingMembersAreRefusedAndTheLimitOpensTheUpgrade() throws Exception {
        ListMemberActivity members = openMembers(ann);
        members.inviteMember("ANN@example.com");
        assertEquals(members.getString(R.string.message_invite_yourself), ShadowToast.getTextOfLatestToast());
        members.inviteMember("bob@example.com");
        members.inviteMember("bob@example.com");
        assertEquals("bob@example.com " + members.getString(R.string.message_already_member), ShadowToast.getTextOfLatestToast());

        members.inviteMember("carl@example.com");
        members.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invite_member));
        idle();
        assertNotNull(members.getSupportFragmentManager().findFragmentByTag("billingDialogFragment"));
        assertNull(members.getSupportFragmentManager().findFragmentByTag("inviteMemberDialogFragment"));
    }

    @Test
    public void acceptingTheInvitationOpensTheSharedListWithItsTasks() throws Exception {
        invite("bob@example.com");
        NotificationsListActivity screen = openNotifications(bob);
        View row = row(screen, R.id.list_view_notifications, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_row_notification_action_buttons).getVisibility());

        row.findViewById(R.id.btn_row_notification_accept).performClick();
        Intent main = awaitStarted(MainActivity.class);
        assertEquals(ContentMenuType.SHARED.getValue(), main.getIntExtra("contentMenuType", -1));
        SharedList list = inject(SharedListStore.class).findById(main.getIntExtra("taskListId", 0));
        assertEquals("Trip", list.getName());
        assertEquals("Pack bags", inject(SharedTaskStore.class).findByListId(list.getSharedListId()).get(0).getTitle());
    }

    @Test
    public void decliningTellsTheOwner() throws Exception {
        invite("bob@example.com");
        NotificationsListActivity screen = openNotifications(bob);
        row(screen, R.id.list_view_notifications, 0).findViewById(R.id.btn_row_notification_reject).performClick();

        assertEquals(View.GONE, row(screen, R.id.list_view_notifications, 0).findViewById(R.id.ll_row_notification_action_buttons).getVisibility());
        sync();
        JSONObject invitation = changes(ann).getJSONArray("ModifiedInvitations").getJSONObject(0);
        assertTrue(invitation.getBoolean("IsResponded"));
        assertFalse(invitation.getBoolean("IsAccepted"));
    }

    @Test
    public void ownerRemovesMemberAndCancelsInvitation() throws Exception {
        accept(bob, invite("bob@example.com"));
        invite("carl@example.com");
        ListMemberActivity members = openMembers(ann);
        assertEquals(9, rows(members.membersListView));

        confirm(members, row(members, R.id.list_view_members, 4).findViewById(R.id.btn_row_list_member_delete));
        confirm(members, row(members, R.id.list_view_members, 4).findViewById(R.id.btn_row_list_member_delete));
        assertEquals(3, rows(members.membersListView));

        sync();
        JSONObject changes = changes(ann);
        assertTrue(changes.getJSONObject("ModifiedMembers").getJSONArray("OtherMembers").getJSONObject(0).getBoolean("IsDeleted"));
        assertTrue(changes.getJSONArray("ModifiedInvitations").getJSONObject(1).getBoolean("IsDeleted"));
    }

    @Test
    public void memberLeavesTheSharedList() throws Exception {
        accept(bob, invite("bob@example.com"));
        ListMemberActivity members = openMembers(bob);
        View leave = row(members, R.id.list_view_members, 4).findViewById(R.id.btn_row_list_member_leave);
        assertEquals(View.VISIBLE, leave.getVisibility());

        confirm(members, leave);
        awaitStarted(MainActivity.class);
        assertTrue(members.isFinishing());
        sync();
        assertNull(inject(SharedListStore.class).findByGuid(listGuid));
        assertTrue(changes(ann).getJSONObject("ModifiedMembers").getJSONArray("OtherMembers").getJSONObject(0).getBoolean("IsDeleted"));
    }

    @Test
    public void drawerBadgeCountsActiveNotificationsThenTheyAreMarkedReadDeletedAndCleared() throws Exception {
        accept(bob, invite("bob@example.com"));
        decline(carl, invite("carl@example.com"));
        ActivityController<NotificationsListActivity> controller = notifications(ann);
        NotificationStore store = inject(NotificationStore.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_shared_notifications_count)).getText().toString());

        controller.pause();
        assertEquals(0, store.countActive());
        NotificationsListActivity screen = controller.resume().get();
        row(screen, R.id.list_view_notifications, 0).findViewById(R.id.img_btn_row_notification_delete).performClick();
        assertEquals(1, rows((ListView) screen.findViewById(R.id.list_view_notifications)));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_all));
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("clearAllDialog");
        dialog.getView().findViewById(R.id.btn_positive).performClick();
        await(() -> rows((ListView) screen.findViewById(R.id.list_view_notifications)) == 0);
        assertEquals(String.format(screen.getString(R.string.message_notifications_cleared), 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.countNotDeleted());
    }

    private ListMemberActivity openMembers(String token) throws Exception {
        signIn(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMemberActivity.class);
        intent.putExtra("sharedListId", inject(SharedListStore.class).findByGuid(listGuid).getSharedListId().intValue());
        return Robolectric.buildActivity(ListMemberActivity.class, intent).setup().get();
    }

    private NotificationsListActivity openNotifications(String token) throws Exception {
        return notifications(token).get();
    }

    private ActivityController<NotificationsListActivity> notifications(String token) throws Exception {
        signIn(token);
        return Robolectric.buildActivity(NotificationsListActivity.class).setup();
    }

    private void signIn(String token) throws Exception {
        AppEnvironment.setAccessToken(token);
        AppEnvironment.setLoggedIn(true);
        sync();
    }

    private void sync() throws Exception {
        inject(SyncHelper.class).fetchRemoteData(false);
        idle();
    }

    /** Taps the row's button and answers yes in the dialog it opens. */
    private static void confirm(ListMemberActivity activity, View button) {
        button.performClick();
        idle();
        DialogFragment dialog = null;
        for (String tag : new String[]{"deleteListMemberDialog", "leaveSharedListDialog"}) {
            if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
                dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        dialog.getView().findViewById(R.id.btn_positive).performClick();
        idle();
    }

    private static View row(android.app.Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    private static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    private String invite(String email) throws Exception {
        return new JSONObject(post("/api/ListInvitations/Invite", ann, "SharedListId", listGuid, "Email", email)).getString("ListInvitationId");
    }

    private void accept(String token, String invitationId) throws Exception {
        post("/api/Notifications/Accept", token, "NotificationId", notificationFor(token, invitationId), "IsAccepted", "true");
    }

    private void decline(String token, String invitationId) throws Exception {
        post("/api/Notifications/Response", token, "NotificationId", notificationFor(token, invitationId), "IsAccepted", "false");
    }

    private String notificationFor(String token, String invitationId) throws Exception {
        JSONArray notifications = changes(token).getJSONArray("ModifiedNotifications");
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.getJSONObject(i);
            if (!n.isNull("Invitation") && invitationId.equals(n.getJSONObject("Invitation").getString("ListInvitationId"))) {
                return n.getString("NotificationId");
            }
        }
        throw new AssertionError("no notification for " + invitationId);
    }

    private static JSONObject changes(String token) throws Exception {
        return new JSONObject(post("/api/SharedLists/GetChanges", token, "lastSyncId", ""));
    }

    private static String userId(String token) throws Exception {
        return new JSONObject(post("/api/Account/GetUserInfo", token)).getString("UserId");
    }

    private static String register(String name, String email) throws Exception {
        post("/api/Account/Register", null, "Name", name, "Email", email, "Password", "secret1");
        String code = new JSONObject(post("/api/OAuth/Authorize", null, "Email", email, "Password", "secret1")).getString("Code");
        String token = new JSONObject(post("/api/OAuth/Token", null, "grant_type", "authorization_code", "code", code)).getString("access_token");
        post("/api/Account/HideTutorial", token);
        return token;
    }

    private static String post(String path, String token, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks finish and their results reach the UI thread. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && activity.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }
}
