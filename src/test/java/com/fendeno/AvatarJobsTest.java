/*
 * Runs the avatar flow end to end against the local backend on port 8765, with two users set up
 * through its API: the second gets a photo, the first owns a shared list and the second accepts an
 * invitation to it. The app logs in as the first user and picks a picture in the avatar settings,
 * then syncs. It logs out and back in and expects the photo in the drawer header. After one more
 * sync it expects the second user's photo in his row on the members screen. logIn, sync and
 * awaitPhoto are the steps each phase reuses.
 */
package com.fendeno;

import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.findText;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.post;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.settingsOn;
import static com.fendeno.TestSupport.type;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.datasync.SyncAdapter;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.DateUtils;
import com.valrovel.preferences.AvatarSettingsFragment;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.preferences.UserSettingsFragment;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.UserStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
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
 * The avatar job from StartupActivity, against the backend stand-in on 127.0.0.1:8765: the user's
 * chosen picture goes up with a sync and comes back at the next log-in; a member's photo shows on
 * the members screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobsTest {

    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        // A new server for each test, so no accounts or lists carry over.
        backend = BackendServer.start(8765);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void chosenPictureSurvivesSyncAndLogInAgainAndMembersPhotoShows() throws Exception {
        String ann = registerUser("Ann Lee", "ann@example.com", "secret1", true);
        String bob = registerUser("Bob Smith", "bob@example.com", "secret1", true);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A blank 300 by 200 PNG; PNG ignores the quality argument.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The backend takes the photo as base64 text in a form field.
        post("/api/Account/SetPhoto", bob, "Photo", Base64.encodeToString(photo.toByteArray(), Base64.DEFAULT));
        String list = new JSONObject(post("/api/SharedLists/Create", ann, "ListDetails[Name]", "Trip", "ListDetails[IsShared]", "true")).getString("Id");
        post("/api/ListInvitations/Invite", ann, "SharedListId", list, "Email", "bob@example.com");
        // The invited user's first modified notification is taken as the invitation.
        String invitation = new JSONObject(post("/api/SharedLists/GetChanges", bob)).getJSONArray("ModifiedNotifications").getJSONObject(0).getString("NotificationId");
        post("/api/Notifications/Accept", bob, "NotificationId", invitation, "IsAccepted", "true");

        logIn(Robolectric.buildActivity(StartupActivity.class).setup().get());
        SettingsActivity settings = settingsOn(AvatarSettingsFragment.class);
        // Starting the picker is what awaitStarted(null) waits for below; its result is then
        // handed back to the settings activity.
        settings.findViewById(R.id.btn_choose_picture).performClick();
        // The picture written to the cache directory is returned as a file URI, as a gallery pick
        // would be.
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.writeTo(out);
        }
        shadowOf(settings).receiveResult(awaitStarted(null), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Set once the app has taken the picture.
        await(() -> inject(UserStore.class).getUser().getPhotoModificationDate() != null);
        // The upload goes out in a later second than the choice, so the next sync fetches the photo back.
        long chosen = inject(UserStore.class).getUser().getPhotoModificationDate();
        await(() -> DateUtils.currentSecondUtc() > chosen);
        sync();
        // Read after the first sync; a different value after the second shows that round also
        // completed.
        String lastSyncId = app.getSharedPreferences("sync", 0).getString("LastSyncId", null);
        sync();
        assertNotEquals(lastSyncId, app.getSharedPreferences("sync", 0).getString("LastSyncId", null));

        // Taken before signing out, since the status cleared below belongs to this account.
        Account account = inject(AccountProvider.class).getSelectedAccount();
        SettingsActivity user = settingsOn(UserSettingsFragment.class);
        // The sign-out preference is clicked through its own listener, then the confirm dialog's
        // button labelled done is pressed.
        Preference signOut = ((UserSettingsFragment) user.getFragmentManager().getFragments().get(0)).findPreference("Signout");
        signOut.getOnPreferenceClickListener().onPreferenceClick(signOut);
        idle();
        android.app.DialogFragment confirm = (android.app.DialogFragment) user.getFragmentManager().findFragmentByTag("logoutConfirmDialog");
        findText((ViewGroup) confirm.getDialog().getWindow().getDecorView(), user.getString(R.string.done)).performClick();
        // Signing out starts StartupActivity, which is built from that intent.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, awaitStarted(StartupActivity.class)).setup().get();
        // Android drops the periodic syncs of the account the log-out removed.
        ShadowContentResolver.getStatus(account, "com.valrovel").syncs.clear();
        // The second log-in returns the MainActivity intent, so the drawer built here belongs to
        // the freshly signed-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(startup)).setup().get();
        View header = main.getSupportFragmentManager().findFragmentByTag("drawerHeader").getView();
        awaitPhoto((ImageView) header.findViewById(R.id.avatar_image), (TextView) header.findViewById(R.id.avatar_alt));

        // Brings in the shared list's members before the members screen opens.
        sync();
        Intent members = new Intent(app, ListMemberActivity.class)
                .putExtra("sharedListId", inject(SharedListStore.class).findByGuid(list).getSharedListId().intValue());
        ListView rows = Robolectric.buildActivity(ListMemberActivity.class, members).setup().get().membersListView;
        shadowOf(rows).populateItems();
        // The photo and initials live two levels above the name text in the row.
        View bobRow = (View) findText(rows, "Bob Smith").getParent().getParent();
        awaitPhoto((ImageView) bobRow.findViewById(R.id.img_avatar), (TextView) bobRow.findViewById(R.id.txt_avatar_alt));
    }

    /**
     * Fills the login form with the first user's credentials and returns the intent that starts
     * MainActivity.
     */
    private static Intent logIn(StartupActivity startup) {
        startup.findViewById(R.id.startupLoginButton).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
        type(login, R.id.txtUserEmail, "ann@example.com");
        type(login, R.id.txtUserPassword, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        return awaitStarted(MainActivity.class);
    }

    /** Runs the requested sync as Android would, which then is no longer active. */
    private void sync() {
        Account account = inject(AccountProvider.class).getSelectedAccount();
        // Runs the adapter directly on this thread with empty extras.
        new SyncAdapter(app, true).onPerformSync(account, new Bundle(), "com.valrovel", null, new SyncResult());
        // Marks the requested sync as served.
        ShadowContentResolver.getStatus(account, "com.valrovel").syncRequests = 0;
        idle();
    }

    /** The photo shows as a bitmap and the initials are hidden. */
    private static void awaitPhoto(ImageView image, TextView initials) {
        await(() -> image.getVisibility() == View.VISIBLE && initials.getVisibility() == View.GONE);
        // The cast fails unless a bitmap was set.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
