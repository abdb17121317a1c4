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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovel.helpers.AppEnvironment;
import com.valrovel.repository.UserStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import roboguice.RoboGuice;

/**
 * The start and sign-in jobs, each from StartupActivity as the app starts it, against the backend
 * stand-in on 127.0.0.1:8765.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    private BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(8765);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void tryoutMakesInboxAndTutorialLeadsToMainScreen() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupTryoutButton).performClick();

        Intent tutorial = awaitStarted(TutorialActivity.class);
        assertNotNull(startup.mTaskListRepository.getInbox());
        assertTrue(startup.mTryoutHelper.isActive());

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorialPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        findText(pager, activity.getString(R.string.tutorial_finish_title)).performClick();
        awaitStarted(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithEmailAndPasswordReachesMainScreen() throws Exception {
        registerUser("ann@example.com", "secret1", true);
        LoginActivity login = openLogin();
        type(login, R.id.txtUserEmail, "ann@example.com");
        type(login, R.id.txtUserPassword, "secret1");
        login.findViewById(R.id.loginButton).performClick();

        awaitStarted(MainActivity.class);
        assertTrue(AppEnvironment.isLoggedIn());
        assertEquals("ann@example.com", RoboGuice.getInjector(login).getInstance(UserStore.class).getUser().getEmail());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEnablesLoginAgain() throws Exception {
        registerUser("ann@example.com", "secret1", true);
        LoginActivity login = openLogin();
        type(login, R.id.txtUserEmail, "ann@example.com");
        type(login, R.id.txtUserPassword, "wrong");
        View button = login.findViewById(R.id.loginButton);
        button.performClick();
        assertFalse(button.isEnabled());

        await(button::isEnabled);
        assertEquals(login.getString(R.string.message_incorrect_email_or_password), ShadowToast.getTextOfLatestToast());
        assertFalse(AppEnvironment.isLoggedIn());
    }

    @Test
    public void signupCreatesAccountAndOpensTutorial() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupSignupButton).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, awaitStarted(SignupActivity.class)).setup().get();
        type(signup, R.id.txtUserName, "Bob Smith");
        type(signup, R.id.txtUserEmail, "bob@example.com");
        type(signup, R.id.txtUserPassword, "secret2");
        signup.findViewById(R.id.signupButton).performClick();

        awaitStarted(TutorialActivity.class);
        assertTrue(AppEnvironment.isLoggedIn());
        assertNotNull(AppEnvironment.getAccessToken());
    }

    @Test
    public void passwordReminderIsSentAndLeadsBackToStart() throws Exception {
        registerUser("ann@example.com", "secret1", false);
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgotPasswordLink).performClick();
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                awaitStarted(PasswordRecoveryActivity.class)).setup().get();
        type(recovery, R.id.userEmail, "ann@example.com");
        findText((ViewGroup) recovery.getWindow().getDecorView(), recovery.getString(R.string.password_recovery_send)).performClick();

        await(() -> recovery.getSupportFragmentManager().findFragmentByTag("passwordRecoveryDialog") != null);
        assertTrue(backend.remindedEmails.contains("ann@example.com"));
        DialogFragment dialog = (DialogFragment) recovery.getSupportFragmentManager().findFragmentByTag("passwordRecoveryDialog");
        findText((ViewGroup) dialog.getView(), recovery.getString(R.string.done)).performClick();
        awaitStarted(StartupActivity.class);
    }

    @Test
    public void emptyFieldIsRefusedWithMessage() {
        LoginActivity login = openLogin();
        type(login, R.id.txtUserEmail, "ann@example.com");
        login.findViewById(R.id.loginButton).performClick();

        assertEquals(login.getString(R.string.message_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggedInStartGoesStraightToMainScreen() {
        AppEnvironment.setLoggedIn(true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

        awaitStarted(MainActivity.class);
        assertTrue(startup.isFinishing());
    }

    private LoginActivity openLogin() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupLoginButton).performClick();
        return Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // Robolectric's window keeps no focus of its own: the shadow is told which field has it.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private static View findText(ViewGroup group, String text) {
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
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Makes a user on the backend the way its web site would, optionally past the tutorial. */
    private static void registerUser(String email, String password, boolean tutorialSeen) throws Exception {
        post("/api/Account/Register", null, "Name", "Ann Lee", "Email", email, "Password", password);
        if (tutorialSeen) {
            String code = new JSONObject(post("/api/OAuth/Authorize", null, "Email", email, "Password", password)).getString("Code");
            String token = new JSONObject(post("/api/OAuth/Token", null, "grant_type", "authorization_code", "code", code)).getString("access_token");
            post("/api/Account/HideTutorial", token);
        }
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
}
