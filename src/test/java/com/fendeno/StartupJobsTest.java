/*
 * Drives the app's start and sign-in flows end to end in Robolectric. Each test builds
 * StartupActivity, or reaches LoginActivity through it, clicks real views, then checks which
 * activity starts next and what login state AppEnvironment holds. A BackendServer is started
 * before every test and stopped after it. Tests that log in, sign up or send a reminder depend on
 * its asynchronous answers, so they wait with await and awaitStarted. TestSupport.registerUser
 * seeds accounts on that server before the login screens are driven.
 */
package com.fendeno;

import static com.fendeno.TestSupport.await;
import static com.fendeno.TestSupport.awaitStarted;
import static com.fendeno.TestSupport.findText;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.registerUser;
import static com.fendeno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valrovel.helpers.AppEnvironment;
import com.valrovel.repository.UserStore;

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

    /**
     * Read directly by the reminder test through its remindedEmails collection, to confirm a
     * reminder reached the server.
     */
    private BackendServer backend;

    @Before
    public void startBackend() {
        // Started before every test and stopped in stopBackend, so each test runs against its own
        // running server.
        backend = BackendServer.start(8765);
    }

    @After
    public void stopBackend() {
        // JUnit runs this even when the test fails, so the port is released before the next test
        // starts a server on it.
        backend.stop();
    }

    @Test
    public void tryoutMakesInboxAndTutorialLeadsToMainScreen() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupTryoutButton).performClick();

        // awaitStarted returns the Intent that launched TutorialActivity, and that same Intent
        // builds the tutorial below so any extras it carries reach it.
        Intent tutorial = awaitStarted(TutorialActivity.class);
        assertNotNull(startup.mTaskListRepository.getInbox());
        assertTrue(startup.mTryoutHelper.isActive());

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorialPager);
        // Jumps straight to the last page with smooth scrolling off, and idle() lets the pager lay
        // that page out so its finish button can be found by its text.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        findText(pager, activity.getString(R.string.tutorial_finish_title)).performClick();
        awaitStarted(MainActivity.class);
        // Handing off to MainActivity also finishes the tutorial.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithEmailAndPasswordReachesMainScreen() throws Exception {
        // Seeds an account on the backend so the typed email and password below match it.
        registerUser("Ann Lee", "ann@example.com", "secret1", true);
        LoginActivity login = openLogin();
        type(login, R.id.txtUserEmail, "ann@example.com");
        type(login, R.id.txtUserPassword, "secret1");
        login.findViewById(R.id.loginButton).performClick();

        awaitStarted(MainActivity.class);
        assertTrue(AppEnvironment.isLoggedIn());
        // The signed-in user is read back from the UserStore in the activity's RoboGuice injector,
        // showing that the server's user record was stored locally.
        assertEquals("ann@example.com", RoboGuice.getInjector(login).getInstance(UserStore.class).getUser().getEmail());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEnablesLoginAgain() throws Exception {
        registerUser("Ann Lee", "ann@example.com", "secret1", true);
        LoginActivity login = openLogin();
        type(login, R.id.txtUserEmail, "ann@example.com");
        type(login, R.id.txtUserPassword, "wrong");
        View button = login.findViewById(R.id.loginButton);
        button.performClick();
        // The button is disabled as soon as it is clicked. await then polls until the failed
        // response re-enables it, and at that point the latest toast must be the
        // incorrect-credentials message.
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
        // Registered with the last flag false, unlike the login tests; this flow never logs in.
        registerUser("Ann Lee", "ann@example.com", "secret1", false);
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgotPasswordLink).performClick();
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                awaitStarted(PasswordRecoveryActivity.class)).setup().get();
        type(recovery, R.id.userEmail, "ann@example.com");
        // The send button is found by its label anywhere in the window's decor view rather than by
        // id.
        findText((ViewGroup) recovery.getWindow().getDecorView(), recovery.getString(R.string.password_recovery_send)).performClick();

        // The confirmation dialog appears only after the server answers, so the test waits for its
        // fragment tag before checking that the backend recorded the email.
        await(() -> recovery.getSupportFragmentManager().findFragmentByTag("passwordRecoveryDialog") != null);
        assertTrue(backend.remindedEmails.contains("ann@example.com"));
        DialogFragment dialog = (DialogFragment) recovery.getSupportFragmentManager().findFragmentByTag("passwordRecoveryDialog");
        findText((ViewGroup) dialog.getView(), recovery.getString(R.string.done)).performClick();
        awaitStarted(StartupActivity.class);
    }

    @Test
    public void emptyFieldIsRefusedWithMessage() {
        // Only the email is typed. The login must be refused locally with a toast, leave the
        // button enabled and start no activity.
        LoginActivity login = openLogin();
        type(login, R.id.txtUserEmail, "ann@example.com");
        login.findViewById(R.id.loginButton).performClick();

        assertEquals(login.getString(R.string.message_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        // Drains pending main-thread work first, so a deferred activity start would still be
        // caught by the null check.
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggedInStartGoesStraightToMainScreen() {
        // The login flag is set before StartupActivity is created, so it goes straight to
        // MainActivity and finishes itself.
        AppEnvironment.setLoggedIn(true);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();

        awaitStarted(MainActivity.class);
        assertTrue(startup.isFinishing());
    }

    /**
     * Reaches LoginActivity the way a user does, through StartupActivity's login button, and
     * builds it from the Intent StartupActivity fired.
     */
    private LoginActivity openLogin() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.startupLoginButton).performClick();
        return Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup().get();
    }
}
