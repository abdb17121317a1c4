/*
 * Robolectric tests that open SettingsActivity on single settings screens and use them as a person
 * would. They check the outcome in the local user store, shared preferences, periodic sync
 * settings, started activities and on the backend server that setUp starts on port 8765. Most
 * tests first call the local logIn, which registers a user, signs in keeping local data, selects
 * the account and stores the names Ann and Lee. The helpers tap preferences through the screen's
 * adapter, fill text preferences through their dialogs and press dialog buttons by label, idling
 * the main looper so posted work runs before assertions.
 */
package com.valrovel.preferences;

import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.findText;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static com.fendeno.TestSupport.post;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.settingsOn;
import static com.fendeno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.PeriodicSync;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendeno.GoogleLoginActivity;
import com.fendeno.R;
import com.fendeno.StartupActivity;
import com.fendeno.TestSupport;
import com.fendeno.TutorialActivity;
import com.valrovel.enumerator.PhotoShowStatus;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.model.SharedList;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.UserStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The settings jobs, each from SettingsActivity opened on the header's screen, against the backend
 * stand-in on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        backend = BackendServer.start(8765);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachHeaderOpensItsScreenLoggedInAndInTryout() throws Exception {
        // Runs once signed in and once in tryout: nine headers against five. Every header with a
        // fragment must open exactly that fragment.
        for (boolean loggedIn : new boolean[] {true, false}) {
            if (loggedIn) logIn(); else AppEnvironment.clearAuthorization();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            List<PreferenceActivity.Header> headers = new ArrayList<PreferenceActivity.Header>();
            settings.onBuildHeaders(headers);
            assertEquals(loggedIn ? 9 : 5, headers.size());
            for (PreferenceActivity.Header header : headers) {
                if (header.fragment == null) continue;
                settings.onHeaderClick(header, 0);
                // One pane opens the screen in a new settings activity, two panes beside the headers.
                Intent screen = shadowOf(settings).getNextStartedActivity();
                // A null intent means the screen replaced the one beside the headers, so the same
                // activity is inspected.
                SettingsActivity shown = screen == null ? settings : Robolectric.buildActivity(SettingsActivity.class, screen).setup().get();
                assertEquals(header.fragment, fragmentOf(shown).getClass().getName());
            }
            // The last header must start TutorialActivity.
            settings.onHeaderClick(headers.get(headers.size() - 1), 0);
            assertEquals(TutorialActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void nameChangeRefusesEmptyFirstNameAndSavesOnServer() throws Exception {
        logIn();
        PreferenceFragment user = open(UserSettingsFragment.class);
        // An empty first name is refused with a toast.
        edit(user, "FirstName", "");
        assertEquals(app.getString(R.string.message_field_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        edit(user, "FirstName", "Anna");
        // The save runs in the background, so the test waits until the store holds the new name.
        await(() -> "Anna".equals(users().getUser().getFirstName()));
        // A second screen is opened for the last name, and its activity is kept so the test can
        // see the fragment replaced once the save finishes.
        PreferenceFragment lastName = open(UserSettingsFragment.class);
        SettingsActivity settings = (SettingsActivity) lastName.getActivity();
        edit(lastName, "LastName", "Berg");
        // the saved values come back as a fresh screen
        await(() -> settings.getFragmentManager().getFragments().get(0) != lastName);
        // Both names persist: the second edit did not undo the first.
        assertEquals("Berg", users().getUser().getLastName());
        assertEquals("Anna", users().getUser().getFirstName());
    }

    @Test
    public void emailChangeShowsInstructionsAndPasswordNeedsMatchingConfirmation() throws Exception {
        logIn();
        SettingsActivity settings = settingsOn(UserSettingsFragment.class);
        // A new email leads to the dialog tagged emailChangeDialog once the request completes.
        edit((PreferenceFragment) fragmentOf(settings), "Email", "anna@example.org");
        await(() -> settings.getFragmentManager().findFragmentByTag("emailChangeDialog") != null);

        SettingsActivity password = settingsOn(PasswordSettingsFragment.class);
        // type() gives each field focus before setting its text. The repeat differs from the new
        // password, so the button only shows the mismatch toast and no recovery dialog appears.
        type(password, R.id.oldUserPassword, "secret1");
        type(password, R.id.newUserPassword, "secret9");
        type(password, R.id.repeatNewUserPassword, "secret8");
        password.findViewById(R.id.passwordChangeButton).performClick();
        await(() -> app.getString(R.string.message_password_confirm_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(password.getFragmentManager().findFragmentByTag("passwordRecoveryDialog"));

        // With a matching repeat the change goes through and the dialog tagged
        // passwordRecoveryDialog appears.
        type(password, R.id.repeatNewUserPassword, "secret9");
        password.findViewById(R.id.passwordChangeButton).performClick();
        await(() -> password.getFragmentManager().findFragmentByTag("passwordRecoveryDialog") != null);
        // post() asserts status 200, so signing in with the new email and password shows that both
        // changes reached the server.
        post("/api/OAuth/Authorize", null, "Email", "anna@example.org", "Password", "secret9");
    }

    @Test
    public void avatarIsSetFromPictureAndDeleted() throws Exception {
        logIn();
        SettingsActivity settings = settingsOn(AvatarSettingsFragment.class);
        AvatarSettingsFragment avatar = (AvatarSettingsFragment) fragmentOf(settings);
        // Without a photo the screen shows initials from the stored names, so Ann Lee gives AL.
        assertEquals("AL", ((TextView) settings.findViewById(R.id.txt_avatar_alt)).getText().toString());

        File picture = new File(app.getCacheDir(), "picture.png");
        // A 300 by 200 PNG written to the cache directory becomes the chosen file, passed to the
        // fragment as a picker result.
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        avatar.onActivityResult(AvatarSettingsFragment.REQUEST_CHOOSE_FILE, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload runs in the background; success shows as the UPLOAD photo status in the
        // store.
        await(() -> users().getUser().getPhotoShowStatus() == PhotoShowStatus.UPLOAD.getValue());

        settings.findViewById(R.id.btn_delete_picture).performClick();
        // Delete is checked without waiting: the status is DELETE and there is no photo URL.
        assertEquals(PhotoShowStatus.DELETE.getValue(), users().getUser().getPhotoShowStatus());
        assertNull(users().getUser().getPhotoUrl());
    }

    @Test
    public void notificationBarAndFullScreenRemindersTurnOnAndOff() throws Exception {
        logIn();
        PreferenceFragment notifications = open(NotificationSettingsFragment.class);
        // Each tap toggles the preference. Turning the bar on also sends the notification-bar
        // broadcast, checked as the last intent sent.
        click(notifications, "IsNotificationsBarEnabled");
        assertTrue(users().getUser().getIsNotificationsBarEnabled());
        assertEquals("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR", lastBroadcast().getAction());
        click(notifications, "IsNotificationsBarEnabled");
        assertFalse(users().getUser().getIsNotificationsBarEnabled());

        // With full screen on, the lock screen can be turned on; turning full screen off then
        // clears both in CurrentUser. The asserts use true as the default, so both values must be
        // stored as false.
        click(notifications, "NotificationsFullScreen");
        click(notifications, "NotificationsLockScreen");
        assertTrue(prefs().getBoolean("NotificationsLockScreen", false));
        click(notifications, "NotificationsFullScreen");
        assertFalse(prefs().getBoolean("NotificationsFullScreen", true));
        assertFalse(prefs().getBoolean("NotificationsLockScreen", true));

        // The free version offers the sound only behind the upgrade prompt.
        click(notifications, "NotificationSound");
        assertNotNull(notifications.getFragmentManager().findFragmentByTag("billingDialogFragment"));
    }

    @Test
    public void syncIntervalIsChosenInHoursAndShownFromTheSystem() throws Exception {
        logIn();
        // The account selected by logIn, whose periodic syncs for the provider are read below.
        Account account = inject(AccountProvider.class).getSelectedAccount();
        PreferenceFragment appSettings = open(AppSettingsFragment.class);
        DialogPreference interval = (DialogPreference) appSettings.findPreference("SyncInterval");
        // Before any change the summary reads one hour, built as "1 " plus the plural for 1.
        assertEquals("1 " + app.getResources().getQuantityString(R.plurals.hours, 1), interval.getSummary().toString());

        click(appSettings, "SyncInterval");
        NumberPicker hours = (NumberPicker) interval.getDialog().findViewById(R.id.npPeriodicSyncInterval);
        // setValue does not call the listener, so the private mOnValueChangeListener is read by
        // reflection and called with old value 1 and new value 5, as a scroll would call it.
        hours.setValue(5);
        ((NumberPicker.OnValueChangeListener) field(hours, "mOnValueChangeListener")).onValueChange(hours, 1, 5);
        ((AlertDialog) interval.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming leaves exactly one periodic sync, with a period of 5 * 3600 = 18000 seconds.
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, "com.valrovel");
        assertEquals(1, syncs.size());
        assertEquals(5 * 3600, syncs.get(0).period);

        // 60 hours and more stay hours.
        ContentResolver.addPeriodicSync(account, "com.valrovel", new Bundle(), 60 * 3600);
        // A period of 60 * 3600 = 216000 seconds set on the system is read back by a newly opened
        // screen as 60 hours.
        interval = (DialogPreference) open(AppSettingsFragment.class).findPreference("SyncInterval");
        assertEquals("60 " + app.getResources().getQuantityString(R.plurals.hours, 60), interval.getSummary().toString());
    }

    @Test
    public void importFromGoogleStartsTheImportSync() throws Exception {
        logIn();
        SettingsActivity settings = settingsOn(ImportSettingsFragment.class);
        Fragment fragment = fragmentOf(settings);
        // The import button starts GoogleLoginActivity on the backend's import page.
        settings.findViewById(R.id.btn_import).performClick();
        Intent signIn = awaitStarted(GoogleLoginActivity.class);
        assertEquals("http://127.0.0.1:8765/google/import", signIn.getDataString());

        // The sign-in page ends on the return URL with its verdict in a cookie.
        GoogleLoginActivity login = Robolectric.buildActivity(GoogleLoginActivity.class, signIn).setup().get();
        // The cookie is set on the return URL before onPageFinished is fired by hand with that
        // URL, so the activity can read it and set its result.
        CookieManager.getInstance().setCookie(AppEnvironment.ONLINE_VERIFICATION_RETURN_URL, "CanImport=true");
        WebView web = (WebView) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, AppEnvironment.ONLINE_VERIFICATION_RETURN_URL);
        // The login's result code and intent go to the settings fragment the way an activity
        // result would, with request code 0.
        fragment.onActivityResult(0, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Account account = inject(AccountProvider.class).getSelectedAccount();
        // Import shows as a sync request for the selected account and provider, counted by the
        // shadow resolver.
        await(() -> ShadowContentResolver.getStatus(account, "com.valrovel", true).syncRequests > 0);
    }

    @Test
    public void proAccountPageOpensWithKeyFromBackend() throws Exception {
        logIn();
        SettingsActivity settings = settingsOn(ProAccountSettingsFragment.class);
        click((PreferenceFragment) fragmentOf(settings), "GetProVersion");
        // The browser intent names no activity class, so any started one is taken. Its URL must
        // carry a non-empty token in the AuthToken path segment.
        Intent page = awaitStarted(null);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().matches("https://.*/#AuthToken/[^/]+/Upgrade"));
    }

    @Test
    public void logoutWipesLocalDataAndTryoutKeepsItOnTheWayToStart() throws Exception {
        logIn();
        addList("Home");
        SettingsActivity settings = settingsOn(UserSettingsFragment.class);
        // Sign-out asks for confirmation in the dialog tagged logoutConfirmDialog, whose button is
        // found by its done label.
        click((PreferenceFragment) fragmentOf(settings), "Signout");
        clickButton(settings, "logoutConfirmDialog", R.string.done);
        // After logout the app goes back to StartupActivity, signed out and with no list left
        // locally.
        awaitStarted(StartupActivity.class);
        assertFalse(AppEnvironment.isLoggedIn());
        assertNull(inject(SharedListStore.class).findLatest());

        // In tryout, Startup leaves without wiping data, so the list just added is still the
        // latest.
        addList("Tryout");
        SettingsActivity tryout = settingsOn(TryoutUserSettingsFragment.class);
        click((PreferenceFragment) fragmentOf(tryout), "Startup");
        awaitStarted(StartupActivity.class);
        assertEquals("Tryout", inject(SharedListStore.class).findLatest().getName());
    }

    // ---- helpers

    private void logIn() throws Exception {
        // The tutorial is not marked seen, and sign-in keeps local data because clearData is
        // false.
        registerUser("Ann Lee", "ann@example.com", "secret1", false);
        TestSupport.logIn("ann@example.com", "secret1", false);
        // Makes the registered email the selected account, which later tests read back from
        // AccountProvider.
        inject(AccountProvider.class).setAccountName("ann@example.com");
        User user = users().getUser();
        // Stores the names locally, which give the avatar screen its initials.
        user.setFirstName("Ann");
        user.setLastName("Lee");
        users().setUser(user);
    }

    private UserStore users() {
        return inject(UserStore.class);
    }

    private android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the notification switches are read from the "CurrentUser" file.
        return app.getSharedPreferences("CurrentUser", 0);
    }

    private void addList(String name) {
        SharedList list = new SharedList();
        list.setName(name);
        inject(SharedListStore.class).add(list);
    }

    private PreferenceFragment open(Class<? extends PreferenceFragment> fragment) {
        // Opens the screen with settingsOn and returns its fragment; the cast fails if that
        // fragment is not a PreferenceFragment.
        return (PreferenceFragment) fragmentOf(settingsOn(fragment));
    }

    private static Fragment fragmentOf(SettingsActivity settings) {
        // Idles first so the fragment transaction queued by the activity has run; index 0 is taken
        // as the screen.
        idle();
        return settings.getFragmentManager().getFragments().get(0);
    }

    /** Taps a preference in its list, as the screen does. */
    private static void click(PreferenceFragment fragment, String key) {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // The root adapter lists the screen's preferences flat in display order. The matching
        // index goes to onItemClick with no views, the route a tap on that row takes.
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, 0);
                idle();
                return;
            }
        }
        // A key that is not on the screen fails the test.
        throw new AssertionError("no preference " + key);
    }

    /** Opens a text preference, types and confirms. */
    private static void edit(PreferenceFragment fragment, String key, String text) {
        click(fragment, key);
        EditTextPreference preference = (EditTextPreference) fragment.findPreference(key);
        // The text goes into the preference dialog's field, and the positive button confirms it as
        // a typed value would be confirmed.
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void clickButton(SettingsActivity activity, String tag, int text) {
        android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Finds the button by its label anywhere in the dialog window, whatever id it has.
        findText((android.view.ViewGroup) dialog.getDialog().getWindow().getDecorView(), activity.getString(text)).performClick();
        idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns the last broadcast the application sent; the index throws if none was sent.
        return sent.get(sent.size() - 1);
    }

    /**
     * Reads a private field declared on the object's own class, not on a superclass; setAccessible
     * lifts the access check.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
