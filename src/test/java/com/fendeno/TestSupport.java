package com.fendeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovel.account.AccountService;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/**
 * The helpers the test classes share: the app's injector, the main looper, rows of the database,
 * screens and dialogs, and users of the backend stand-in on 127.0.0.1:8765.
 */
public class TestSupport {

    /**
     * Looks the type up in the Robolectric application's injector, so it works without any
     * activity. Which instance comes back depends on the type's binding.
     */
    public static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /**
     * Runs the main looper's tasks that are due now, so posted UI work and background results land
     * before the caller checks anything.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks finish and their results reach the UI thread. */
    public static void await(BooleanSupplier condition) {
        // Sets the deadline ten seconds of wall time ahead. Each pass idles first, so a condition
        // that queued UI work satisfies is seen on the first try.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // After the deadline the test fails and quotes the latest toast, which often carries
            // the app's error text. The 20 ms sleep lets background threads move on between
            // passes.
            assertTrue("timed out, last message: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception, because await declares no
                // checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity started from the app, of the given class when one is named. */
    public static Intent awaitStarted(Class<?> activity) {
        // A one-slot array lets the lambda keep the intent it polled, since captured locals must
        // be effectively final. getNextStartedActivity consumes the intent, so the first non-null
        // one is the one kept.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A null class skips this check, so any started activity is accepted, for example an
        // ACTION_VIEW intent.
        if (activity != null) assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    public static <T extends Fragment> T content(MainActivity main, Class<T> type) {
        // Takes the fragment tagged "content". The cast throws if a fragment of another type sits
        // there, and null passes through when there is none.
        return type.cast(main.getSupportFragmentManager().findFragmentByTag("content"));
    }

    /** A hardware Enter on the field. */
    public static void enter(EditText input) {
        // Only the key-up event is dispatched, with no key-down before it; idle() then runs
        // whatever the handler posted.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The settings screen opened on one of its fragments, without headers. */
    public static SettingsActivity settingsOn(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT picks the screen by class name and EXTRA_NO_HEADERS hides the header
        // list, so that screen is the activity's fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // the work those callbacks posted.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /** The task's details screen, as a row of a list opens it. */
    public static TaskDetailsActivity openDetails(SharedTask task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class);
        // The id is unboxed into an int extra under "taskId", so the task must have been stored
        // and given an id first.
        intent.putExtra("taskId", task.getTaskId().intValue());
        return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    }

    /** The details page on screen. */
    public static TaskDetailsFragment page(FragmentActivity screen) {
        // More than one TaskDetailsFragment can be attached at once; only the one whose
        // user-visible hint is set is chosen.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskDetailsFragment && f.getUserVisibleHint()) return (TaskDetailsFragment) f;
        }
        throw new AssertionError("no page");
    }

    public static void click(TaskDetailsActivity screen, int id) {
        // The id is looked up inside the visible page's view rather than the activity, so ids
        // repeated across pages reach the right view.
        page(screen).getView().findViewById(id).performClick();
        idle();
    }

    public static DialogFragment dialog(TaskDetailsActivity screen, int id, String tag) {
        // Clicks the view that opens the dialog, then fetches the dialog by its fragment tag; the
        // lookup asserts that it exists.
        click(screen, id);
        return dialog(screen, tag);
    }

    /** The place picker as the details screen's location row opens it, with the network's location on. */
    public static LocationDialogActivity openPicker(TaskDetailsActivity screen) {
        Context app = RuntimeEnvironment.getApplication();
        // Switches on the network provider in the shadow location manager before the location row
        // is clicked.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(screen, R.id.taskDetailsLocation);
        // Peeks at the for-result intent without removing it, and builds the picker from that same
        // intent, because Robolectric does not launch it.
        Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
        LocationDialogActivity picker = Robolectric.buildActivity(LocationDialogActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    /**
     * Stores a synchronized list whose guid comes from its name, so "Home" gives "Home-guid" and
     * equal names give equal guids. The assert checks that the store assigned an id.
     */
    public static SharedList addList(String name, double position, boolean shared, boolean owner) {
        SharedList list = new SharedList();
        list.setSharedListGuid(name + "-guid");
        list.setName(name);
        list.setIsShared(shared);
        list.setIsOwner(owner);
        list.setIsSynchronize(true);
        list.setPosition(position);
        inject(SharedListStore.class).add(list);
        assertNotNull(list.getSharedListId());
        return list;
    }

    public static SharedTask addTask(SharedList list, SharedTask parent, String title, double position) {
        SharedTask task = new SharedTask();
        task.setTaskGuid(title + "-guid");
        task.setTitle(title);
        task.setSharedList(list);
        task.setParent(parent);
        // Depth is one more than the parent's: a top-level task gets 0 and its child gets 1. The
        // guid comes from the title, as it does for lists.
        task.setDepth(parent == null ? 0 : parent.getDepth() + 1);
        task.setPosition(position);
        task.setRepeatType(TaskRepeatType.NONE);
        task.setIsSynchronize(true);
        inject(SharedTaskStore.class).add(task);
        return task;
    }

    public static SharedTask reload(SharedTask task) {
        // Reads the row again by id, so changes the app made since the task was created are
        // visible.
        return inject(SharedTaskStore.class).findById(task.getTaskId());
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        // The tag doubles as the assertion message, so a failure names the dialog that is missing.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    public static void press(DialogFragment dialog, int button) {
        // Finds the button in the dialog's own view tree, clicks it, then runs the dialog's
        // reaction on the looper.
        dialog.getDialog().findViewById(button).performClick();
        idle();
    }

    public static View row(ListView list, int position) {
        // populateItems lays out the shadow list's children from its adapter. The child index is
        // the position minus the first visible one: position 7 with first visible 5 gives child 2.
        // A row that is not laid out gives null.
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static int rows(ListView list) {
        // Counts adapter items rather than laid-out children, and returns 0 before an adapter is
        // set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Searches depth-first in child order for the first TextView whose text equals the string
     * exactly, and returns null when nothing below the group matches.
     */
    public static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        // The cast throws if the id names a view that is not an EditText. setText fires text
        // watchers but no key events.
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        // Robolectric's window keeps no focus of its own: the shadow is told which field has it.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Makes a user on the backend the way its web site would, optionally past the tutorial; returns its token then. */
    public static String registerUser(String name, String email, String password, boolean tutorialSeen) throws Exception {
        // Sends the form fields Name, Email and Password. A refusal from the server fails the test
        // inside post.
        post("/api/Account/Register", null, "Name", name, "Email", email, "Password", password);
        // Without tutorialSeen the method stops here and returns no token.
        if (!tutorialSeen) return null;
        // Authorization-code exchange: the Code from Authorize is traded at Token for an
        // access_token, which then authorizes HideTutorial.
        String code = new JSONObject(post("/api/OAuth/Authorize", null, "Email", email, "Password", password)).getString("Code");
        String token = new JSONObject(post("/api/OAuth/Token", null, "grant_type", "authorization_code", "code", code)).getString("access_token");
        post("/api/Account/HideTutorial", token);
        return token;
    }

    /** Signs the app in as a user of the backend, as the sign-in screen does; clearData wipes the local lists first. */
    public static void logIn(String email, String password, boolean clearData) throws Exception {
        AccountService accounts = inject(AccountService.class);
        // Performs the same two-step exchange through the app's AccountService, with authorize's
        // result feeding requestToken. getUserInfo then loads the user and saveLoginState records
        // the sign-in.
        accounts.requestToken("/api/OAuth/Token", accounts.authorize("/api/OAuth/Authorize", email, password));
        accounts.getUserInfo("/api/Account/GetUserInfo", true);
        accounts.saveLoginState(clearData);
    }

    public static String post(String path, String token, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate name and value: ("a", "x y", "b", "1") becomes a=x+y&b=1. Values are
        // URL-encoded but names are not, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A null token sends no Authorization header.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        // With no params the body is empty but still written. The stream is closed before the
        // response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails here, before getInputStream could throw on an error
        // code.
        assertEquals(200, connection.getResponseCode());
        // Returns the whole response body decoded as UTF-8, ready for JSONObject parsing.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
