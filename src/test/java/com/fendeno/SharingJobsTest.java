/*
 * Robolectric tests run list sharing against a local BackendServer with three users registered.
 * setUp creates the Trip list over the API as the owner, adds the owner as a member and creates
 * one task through a batch update. signIn switches the app to a user by setting the access token
 * and login flag, then pulling remote data with SyncHelper; the other users act only through
 * post() calls to the API. Results are checked on the members and notifications screens, in local
 * stores, and in the changes the backend returns for a token.
 */
package com.fendeno;

import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.dialog;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.post;
import static com.fendeno.TestSupport.press;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.model.Notification;
import com.valrovel.model.SharedList;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;

import java.util.TimeZone;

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
        // registerUser returns the token that both post() and signIn use for that user.
        ann = registerUser("Ann Lee", "ann@example.com", "secret1", true);
        bob = registerUser("Bob Smith", "bob@example.com", "secret1", true);
        carl = registerUser("Carl Day", "carl@example.com", "secret1", true);
        // The Id in the response is the list's guid, used to find the list locally and on the API.
        listGuid = new JSONObject(post("/api/SharedLists/Create", ann, "ListDetails[Name]", "Trip",
                "ListDetails[IsShared]", "true", "ListDetails[ModificationDate]", "2026-01-01T10:00:00")).getString("Id");
        // The owner is added as a member in a call of its own; creating the list does not do it
        // here.
        post("/api/ListMembers/Create", ann, "SharedListId", listGuid, "UserId", userId(ann), "Email", "ann@example.com", "IsOwner", "true");
        // One task, Pack bags, at depth 0 and position 10, so the accepted list has a task to
        // show.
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
        DialogFragment dialog = dialog(members, "inviteMemberDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.txt_invite_email)).setText(" Bob@Example.com ");
        press(dialog, R.id.btn_positive);
        // The asserted row count includes the new invitation.
        assertEquals(6, rows(members.membersListView));

        sync();
        // After the sync pushes the invitation, the invitee's changes hold a notification naming
        // the list.
        JSONObject notification = changes(bob).getJSONArray("ModifiedNotifications").getJSONObject(0);
        assertTrue(notification.getString("Message").contains("Trip"));
        assertEquals(2, notification.getInt("Type"));
    }

    @Test
    public void selfAndExistingMembersAreRefusedAndTheLimitOpensTheUpgrade() throws Exception {
        ListMemberActivity members = openMembers(ann);
        // The owner's own address in another case is still refused with the invite-yourself toast.
        members.inviteMember("ANN@example.com");
        assertEquals(members.getString(R.string.message_invite_yourself), ShadowToast.getTextOfLatestToast());
        members.inviteMember("bob@example.com");
        // The second invitation to the same address is refused as already a member.
        members.inviteMember("bob@example.com");
        assertEquals("bob@example.com " + members.getString(R.string.message_already_member), ShadowToast.getTextOfLatestToast());

        members.inviteMember("carl@example.com");
        // With three people in the list the invite option opens the billing dialog instead of the
        // invite dialog.
        members.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invite_member));
        idle();
        assertNotNull(members.getSupportFragmentManager().findFragmentByTag("billingDialogFragment"));
        assertNull(members.getSupportFragmentManager().findFragmentByTag("inviteMemberDialogFragment"));
    }

    @Test
    public void acceptingTheInvitationOpensTheSharedListWithItsTasks() throws Exception {
        // The owner invites over the API; the invitee then signs in and sees the notification with
        // accept and reject buttons.
        invite("bob@example.com");
        NotificationsListActivity screen = openNotifications(bob);
        View row = row(screen, R.id.list_view_notifications, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_row_notification_action_buttons).getVisibility());

        row.findViewById(R.id.btn_row_notification_accept).performClick();
        // Accepting opens MainActivity on the shared list; its local id comes from the intent's
        // extras.
        Intent main = awaitStarted(MainActivity.class);
        assertEquals(ContentMenuType.SHARED.getValue(), main.getIntExtra("contentMenuType", -1));
        SharedList list = inject(SharedListStore.class).findById(main.getIntExtra("taskListId", 0));
        assertEquals("Trip", list.getName());
        assertEquals("Pack bags", inject(SharedTaskStore.class).findByListId(list.getSharedListId()).get(0).getTitle());
    }

    @Test
    public void theInvitationShowsTheDayItCameInTheUsersZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            invite("bob@example.com");
            // Signing in pulls the notification into the local store, where its creation time is
            // changed.
            signIn(bob);
            NotificationStore store = inject(NotificationStore.class);
            Notification notification = store.findNotDeleted().get(0);
            // 22 hours after today's start in GMT-5 must still be shown as today followed by a
            // time.
            notification.setCreationDate(DateUtils.todayStartMillis() + 22 * 3600000L);
            store.update(notification);
            NotificationsListActivity screen = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
            String date = ((TextView) row(screen, R.id.list_view_notifications, 0).findViewById(R.id.txt_row_notification_date)).getText().toString();
            assertTrue(date, date.startsWith(screen.getString(R.string.today) + " "));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void decliningTellsTheOwner() throws Exception {
        invite("bob@example.com");
        NotificationsListActivity screen = openNotifications(bob);
        row(screen, R.id.list_view_notifications, 0).findViewById(R.id.btn_row_notification_reject).performClick();

        // Rejecting hides the row's action buttons at once, before any sync.
        assertEquals(View.GONE, row(screen, R.id.list_view_notifications, 0).findViewById(R.id.ll_row_notification_action_buttons).getVisibility());
        sync();
        // The owner's changes then show the invitation as responded and not accepted.
        JSONObject invitation = changes(ann).getJSONArray("ModifiedInvitations").getJSONObject(0);
        assertTrue(invitation.getBoolean("IsResponded"));
        assertFalse(invitation.getBoolean("IsAccepted"));
    }

    @Test
    public void ownerRemovesMemberAndCancelsInvitation() throws Exception {
        accept(bob, invite("bob@example.com"));
        invite("carl@example.com");
        ListMemberActivity members = openMembers(ann);
        // With one member and one pending invitation added, the members screen shows nine rows.
        assertEquals(9, rows(members.membersListView));

        confirm(members, row(members, R.id.list_view_members, 4).findViewById(R.id.btn_row_list_member_delete));
        // The first press removes the member; the invitation's row then moves up into index 4, and
        // the second press cancels it.
        confirm(members, row(members, R.id.list_view_members, 4).findViewById(R.id.btn_row_list_member_delete));
        assertEquals(3, rows(members.membersListView));

        sync();
        JSONObject changes = changes(ann);
        // The owner's changes show the removed member as deleted and the second invitation, the
        // pending one, as deleted.
        assertTrue(changes.getJSONObject("ModifiedMembers").getJSONArray("OtherMembers").getJSONObject(0).getBoolean("IsDeleted"));
        assertTrue(changes.getJSONArray("ModifiedInvitations").getJSONObject(1).getBoolean("IsDeleted"));
    }

    @Test
    public void memberLeavesTheSharedList() throws Exception {
        accept(bob, invite("bob@example.com"));
        ListMemberActivity members = openMembers(bob);
        // For a member who does not own the list, row 4 offers a leave button instead of delete.
        View leave = row(members, R.id.list_view_members, 4).findViewById(R.id.btn_row_list_member_leave);
        assertEquals(View.VISIBLE, leave.getVisibility());

        confirm(members, leave);
        // Leaving returns to MainActivity and finishes the members screen.
        awaitStarted(MainActivity.class);
        assertTrue(members.isFinishing());
        sync();
        // After the next sync the shared list no longer exists locally.
        assertNull(inject(SharedListStore.class).findByGuid(listGuid));
        assertTrue(changes(ann).getJSONObject("ModifiedMembers").getJSONArray("OtherMembers").getJSONObject(0).getBoolean("IsDeleted"));
    }

    @Test
    public void drawerBadgeCountsActiveNotificationsThenTheyAreMarkedReadDeletedAndCleared() throws Exception {
        accept(bob, invite("bob@example.com"));
        // One acceptance and one refusal give the owner two notifications, which the drawer badge
        // counts.
        decline(carl, invite("carl@example.com"));
        ActivityController<NotificationsListActivity> controller = notifications(ann);
        NotificationStore store = inject(NotificationStore.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_shared_notifications_count)).getText().toString());

        // Pausing the notifications screen marks them read, so none stay active.
        controller.pause();
        assertEquals(0, store.countActive());
        NotificationsListActivity screen = controller.resume().get();
        row(screen, R.id.list_view_notifications, 0).findViewById(R.id.img_btn_row_notification_delete).performClick();
        // Deleting a row leaves the other notification.
        assertEquals(1, rows((ListView) screen.findViewById(R.id.list_view_notifications)));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_all));
        idle();
        press(dialog(screen, "clearAllDialog"), R.id.btn_positive);
        await(() -> rows((ListView) screen.findViewById(R.id.list_view_notifications)) == 0);
        // The toast reports the one notification that the clear-all removed.
        assertEquals(String.format(screen.getString(R.string.message_notifications_cleared), 1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.countNotDeleted());
    }

    private ListMemberActivity openMembers(String token) throws Exception {
        // signIn runs first so the shared list exists locally and can be found by its guid.
        signIn(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMemberActivity.class);
        intent.putExtra("sharedListId", inject(SharedListStore.class).findByGuid(listGuid).getSharedListId().intValue());
        return Robolectric.buildActivity(ListMemberActivity.class, intent).setup().get();
    }

    private NotificationsListActivity openNotifications(String token) throws Exception {
        return notifications(token).get();
    }

    /**
     * Returns the controller so a caller can pause and resume the screen.
     */
    private ActivityController<NotificationsListActivity> notifications(String token) throws Exception {
        signIn(token);
        return Robolectric.buildActivity(NotificationsListActivity.class).setup();
    }

    private void signIn(String token) throws Exception {
        AppEnvironment.setAccessToken(token);
        AppEnvironment.setLoggedIn(true);
        // Syncing right after the token is set pulls that user's lists and notifications.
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
        // Takes whichever of the two confirmation dialogs the tap opened.
        for (String tag : new String[]{"deleteListMemberDialog", "leaveSharedListDialog"}) {
            if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
                dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        press(dialog, R.id.btn_positive);
    }

    private static View row(android.app.Activity activity, int listId, int position) {
        return TestSupport.row((ListView) activity.findViewById(listId), position);
    }

    private String invite(String email) throws Exception {
        // Invitations are always sent by the owner; the returned invitation id ties the invitation
        // to its notification.
        return new JSONObject(post("/api/ListInvitations/Invite", ann, "SharedListId", listGuid, "Email", email)).getString("ListInvitationId");
    }

    private void accept(String token, String invitationId) throws Exception {
        // Accepting and declining use two different endpoints with IsAccepted true or false.
        post("/api/Notifications/Accept", token, "NotificationId", notificationFor(token, invitationId), "IsAccepted", "true");
    }

    private void decline(String token, String invitationId) throws Exception {
        post("/api/Notifications/Response", token, "NotificationId", notificationFor(token, invitationId), "IsAccepted", "false");
    }

    private String notificationFor(String token, String invitationId) throws Exception {
        // Searches the user's own changes for the notification whose Invitation carries this id,
        // skipping notifications without an Invitation.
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
        // Each call returns the changes for the token's user, parsed into a JSONObject.
        return new JSONObject(post("/api/SharedLists/GetChanges", token, "lastSyncId", ""));
    }

    private static String userId(String token) throws Exception {
        return new JSONObject(post("/api/Account/GetUserInfo", token)).getString("UserId");
    }
}
