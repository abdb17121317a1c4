package com.fendeno;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovel.helpers.AppEnvironment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.AccountPicker;

/**
 * Login screen offering three paths: typed credentials, a Google web login through an
 * authorization URL, and an on-device Google account. Each path first asks about leaving tryout
 * mode when shared items exist.
 */
public class LoginActivity extends AuthorizationActivity {

    /** The button to login. */
    private Button loginButton;

    /** The button to login with Android account. */
    private Button androidLoginButton;

    /** The button to login with Google Account. */
    private Button googleLoginButton;

    /** The username/email field. */
    private EditText emailField;

    /** The password field. */
    private EditText passwordField;

    /** The listener for the tryout question before a login with credentials. */
    private DialogInterface.OnClickListener loginTryoutListener = new TryoutConfirmListener(this);

    /** The listener for the tryout question before a Google login. */
    private DialogInterface.OnClickListener googleTryoutListener = new TryoutCancelListener(this);

    /** The listener for the tryout question before an Android account login. */
    private DialogInterface.OnClickListener androidTryoutListener = new LoginTryoutDialogListener(this);

    /** The listener for key events in the password field. */
    private View.OnKeyListener passwordKeyListener = new LoginEnterKeyListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees matching start and stop events.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store references to fields
        loginButton = (Button) findViewById(R.id.loginButton);
        androidLoginButton = (Button) findViewById(R.id.loginAndroidButton);
        googleLoginButton = (Button) findViewById(R.id.loginGoogleButton);
        emailField = (EditText) findViewById(R.id.txtUserEmail);
        passwordField = (EditText) findViewById(R.id.txtUserPassword);

        // Subscribe password field to the key listener
        passwordField.setOnKeyListener(passwordKeyListener);

        // Get account association params from the bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both extras must be present to enter account-association mode. If either is missing,
            // the screen stays a plain login.
            if (extras.containsKey("verificationKey") && extras.containsKey("userEmail")) {
                previousVerificationKey = extras.getString("verificationKey");
                previousUserEmail = extras.getString("userEmail");
                ((View) findViewById(R.id.forgotPasswordLink).getParent()).setVisibility(View.GONE);
                TextView associateAccountInfo = (TextView) findViewById(R.id.associateAccountInfo);
                associateAccountInfo.setVisibility(View.VISIBLE);
                // The previous user's email is filled into the info string's format placeholder.
                associateAccountInfo.setText(String.format(
                        getString(R.string.associate_account_info), previousUserEmail));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one startAndroidLogin uses for both account pickers. A cancelled
        // pick or any other result is ignored, so the buttons stay as they are.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Account account = mAccountHelper.findAccount(accountName);
            AccountAuthTask task = new AccountAuthTask(this, this);
            // The AndroidLogIn endpoint path goes through setPath, together with the account
            // picked by name.
            task.setPath("/api/Account/AndroidLogIn");
            task.setAccount(account);
            task.execute();
        }
    }

    @Override
    protected void showError(Exception exception) {
        super.showError(exception);

        // Enable controls.
        loginButton.setEnabled(true);
        androidLoginButton.setEnabled(true);
        googleLoginButton.setEnabled(true);
    }

    /**
     * Attempt to login when pressing the "Login" button.
     * @param view The button.
     */
    public void login(View view) {
        // We require Internet connection to be able to sign in.
        if (!AppEnvironment.isNetworkAvailable()) {
            Toast.makeText(this, R.string.message_internet_connection_required_login,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Check whether all fields have been filled in.
        if (emailField.length() == 0 || passwordField.length() == 0) {
            Toast.makeText(this, R.string.message_fill_in_all_fields, Toast.LENGTH_LONG).show();
            return;
        }

        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        // Check whether we're trying to switch from tryout mode.
        if (mTryoutHelper.isActive() && hasSharedItems()) {
            CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleResId(R.string.message_tryout_question_title);
            dialog.setMessageResId(R.string.message_tryout_question);
            dialog.setPositiveButton(R.string.yes, loginTryoutListener);
            dialog.setNegativeButton(R.string.no, loginTryoutListener);
            dialog.show(getSupportFragmentManager(), "tryoutQuestion");
        } else {
            loginWithCredentials();
        }
    }

    /**
     * All three buttons stay disabled until showError re-enables them, so a failing task must
     * reach showError or the screen stays locked.
     */
    final void loginWithCredentials() {
        // We don't allow multiple logins
        loginButton.setEnabled(false);
        androidLoginButton.setEnabled(false);
        googleLoginButton.setEnabled(false);

        // Retrieve login information
        userEmail = emailField.getText().toString();
        userPassword = passwordField.getText().toString();

        // If everything is fine, proceed to authorization.
        new OAuthAuthorizeTask(this, this).execute();
    }

    /**
     * Attempt to login when pressing the Google login button.
     * @param view The button.
     */
    public void loginGoogle(View view) {
        // We require Internet connection to be able to sign in.
        if (!AppEnvironment.isNetworkAvailable()) {
            Toast.makeText(this, R.string.message_internet_connection_required_login,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Check whether we're trying to switch from tryout mode.
        if (mTryoutHelper.isActive() && hasSharedItems()) {
            CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleResId(R.string.message_tryout_question_title);
            dialog.setMessageResId(R.string.message_tryout_question);
            dialog.setPositiveButton(R.string.yes, googleTryoutListener);
            dialog.setNegativeButton(R.string.no, googleTryoutListener);
            dialog.show(getSupportFragmentManager(), "tryoutQuestion");
        } else {
            startGoogleLogin();
        }
    }

    final void startGoogleLogin() {
        // Retrieve authorization URL using the API
        AuthUrlTask task = new AuthUrlTask(this, this);
        task.setUrl("/api/Account/GoogleLogIn?responseUrl=" + AppEnvironment.ONLINE_VERIFICATION_RETURN_URL);
        task.execute();
    }

    /**
     * Attempt to login when pressing the Android account login button.
     * @param view The button.
     */
    public void loginAndroid(View view) {
        // We require Internet connection to be able to sign in.
        if (!AppEnvironment.isNetworkAvailable()) {
            Toast.makeText(this, R.string.message_internet_connection_required_login,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Check whether we're trying to switch from tryout mode.
        if (mTryoutHelper.isActive() && hasSharedItems()) {
            CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleResId(R.string.message_tryout_question_title);
            dialog.setMessageResId(R.string.message_tryout_question);
            dialog.setPositiveButton(R.string.yes, androidTryoutListener);
            dialog.setNegativeButton(R.string.no, androidTryoutListener);
            dialog.show(getSupportFragmentManager(), "tryoutQuestion");
        } else {
            startAndroidLogin();
        }
    }

    final void startAndroidLogin() {
        // Let the user pick a Google account
        try {
            // Only "com.google" accounts are offered. Passing true for alwaysPromptForAccount
            // shows the chooser even when just one such account exists.
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {
                "com.google"
            }, true, null, null, null, null);
            // Request code 1 must stay in step with the check in onActivityResult, or the chosen
            // account is never used.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // Fall back to the Google Play services account picker
            try {
                // This runs only when the platform chooser activity cannot be started. A second
                // failure ends in a toast, and no login is attempted.
                Intent intent = AccountPicker.newChooseAccountIntent(null,
                        null, new String[] {
                            "com.google"
                        }, true, null, null, null, null);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                // Show error message
                Toast.makeText(this, R.string.message_error_unexpected, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Recover lost password when pressing the "Forgot password?" link.
     * @param view The link.
     */
    public void passwordRecovery(View view) {
        Intent intent = new Intent(this, PasswordRecoveryActivity.class);
        startActivity(intent);
    }
}
