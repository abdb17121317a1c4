/*
 * Sign-up screen with three routes: a form whose username, email and password go to a
 * RegisterTask, a Google web sign-up through an AuthUrlTask, and an Android account picker whose
 * chosen account goes to an AccountAuthTask in onActivityResult. Every route first checks for a
 * network connection. While tryout is active and shared items exist, it asks the tryout question
 * and hands both answers to that route's own listener. The form route disables all three buttons
 * until showError enables them again.
 */
package com.fendeno;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrovel.helpers.AppEnvironment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.AccountPicker;

/**
 * Provides UI for the sign up screen.
 */
public class SignupActivity extends AuthorizationActivity {

	// Holds user's credentials to create an account.
	private EditText usernameField;
	private EditText emailField;
	private EditText passwordField;
	
	// Holds the sign up buttons;
	private Button signupButton;
	private Button androidSignupButton;
	private Button googleSignupButton;
	
	// Answers to the tryout question for each sign up method
	private DialogInterface.OnClickListener tryoutSignupListener = new SignupFirstDialogListener(this);

	private DialogInterface.OnClickListener tryoutGoogleListener = new SignupSecondDialogListener(this);

	private DialogInterface.OnClickListener tryoutAndroidListener = new SignupThirdDialogListener(this);

	// validate enter key in the password field
	private View.OnKeyListener passwordKeyListener = new SignupEnterKeyListener(this); 

	@Override
	public void onStart() {
		super.onStart();	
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
		// No setContentView is called here; the views are looked up after super.onCreate, which
		// uses the layout that getLayoutId supplies.
		signupButton = (Button)findViewById(R.id.signupButton);
		androidSignupButton = (Button)findViewById(R.id.signupAndroidButton);
		googleSignupButton = (Button)findViewById(R.id.signupGoogleButton);

		usernameField = (EditText)findViewById(R.id.txtUserName);
		emailField = (EditText)findViewById(R.id.txtUserEmail);
		passwordField = (EditText)findViewById(R.id.txtUserPassword);	
		// setting a key listener
		passwordField.setOnKeyListener(passwordKeyListener);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_signup;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 is the one both account pickers use; a cancelled pick or any other code
        // is ignored.
        if ( resultCode == Activity.RESULT_OK &&
                requestCode == 2 ) {
        	String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			// The picked name is resolved to a device account and sent to the Android register
			// endpoint.
			Account account = mAccountHelper.findAccount(accountName);
			final AccountAuthTask task = new AccountAuthTask(this,this);
			task.setPath("/api/Account/AndroidRegister");
			task.setAccount(account);
			task.execute();
        }
    }
	
	@Override
	protected void showError(Exception e) {
		super.showError(e);
		// Enables again the buttons that performSignup disabled, so the user can retry after a
		// failure.
		signupButton.setEnabled(true);
		androidSignupButton.setEnabled(true);
		googleSignupButton.setEnabled(true);
	}

	public void signup(View v) {
		if (!AppEnvironment.isNetworkAvailable()) {
			Toast toast = Toast.makeText(this, R.string.message_internet_connection_required_signup, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (usernameField.length() == 0 || emailField.length() == 0 || passwordField.length() == 0)
			Toast.makeText(SignupActivity.this,	R.string.message_fill_in_all_fields, Toast.LENGTH_LONG).show();
		else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// The same listener handles both yes and no, so it must tell the answers apart by the
			// button that was pressed.
			if (mTryoutHelper.isActive() && hasSharedItems()) {
				CustomDialogFragment dialog = new CustomDialogFragment();
				dialog.setTitleResId(R.string.message_tryout_question_title);
				dialog.setMessageResId(R.string.message_tryout_question);
				dialog.setPositiveButton(R.string.yes, tryoutSignupListener);
				dialog.setNegativeButton(R.string.no, tryoutSignupListener);
				dialog.show(getSupportFragmentManager(), "tryoutQuestion");
			}
			else
				performSignup();
		}
	}
	
	final void performSignup() {
		// All three buttons are disabled so that no second sign-up can start while this one runs.
		signupButton.setEnabled(false);
		androidSignupButton.setEnabled(false);
		googleSignupButton.setEnabled(false);
		// The credentials are copied into inherited fields before the task is created.
		userName = usernameField.getText().toString();
		userEmail = emailField.getText().toString();		
		userPassword = passwordField.getText().toString();
		new RegisterTask(this, this).execute();
	}

	public void signupGoogle(View v) {
		if (!AppEnvironment.isNetworkAvailable()) {
			Toast toast = Toast.makeText(this, R.string.message_internet_connection_required_signup, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else {
			if (mTryoutHelper.isActive() && hasSharedItems()) {
				CustomDialogFragment dialog = new CustomDialogFragment();
				dialog.setTitleResId(R.string.message_tryout_question_title);
				dialog.setMessageResId(R.string.message_tryout_question);
				dialog.setPositiveButton(R.string.yes, tryoutGoogleListener);
				dialog.setNegativeButton(R.string.no, tryoutGoogleListener);
				dialog.show(getSupportFragmentManager(), "tryoutQuestion");
			}
			else
				startGoogleSignup();
		}
	}
	
	final void startGoogleSignup() {
		final AuthUrlTask task = new AuthUrlTask(this,this);
		// ApiClient percent-encodes the responseUrl query value.
		task.setUrl("/api/Account/GoogleRegister?responseUrl=" + AppEnvironment.ONLINE_VERIFICATION_RETURN_URL);
		task.execute();
	}
    
	public void signupAndroid(View v) {
		if (!AppEnvironment.isNetworkAvailable()) {
        	// Unlike the other two routes, this warning uses the default toast position.
        	Toast.makeText(this, R.string.message_internet_connection_required_signup, Toast.LENGTH_LONG).show();
        }
		else {
			if (mTryoutHelper.isActive() && hasSharedItems()) {
				CustomDialogFragment dialog = new CustomDialogFragment();
				dialog.setTitleResId(R.string.message_tryout_question_title);
				dialog.setMessageResId(R.string.message_tryout_question);
				dialog.setPositiveButton(R.string.yes, tryoutAndroidListener);
				dialog.setNegativeButton(R.string.no, tryoutAndroidListener);
				dialog.show(getSupportFragmentManager(), "tryoutQuestion");
			}
			else
				startAndroidSignup();
		}
	}
	
	final void startAndroidSignup() {
		// The platform account chooser is tried first, limited to Google accounts and always
		// prompting. If no activity can handle it, the Google Play services picker is used
		// instead. Both use request code 2 so that onActivityResult handles either one.
		try {
        	// Show account picker dialog.
        	startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, true, null, null, null, null), 2);
        }
        catch (ActivityNotFoundException credentialsException) {
        	try {
        		// Fall back to the Google Play services account picker.
        		startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"}, true, null, null, null, null), 2);
        	}
        	catch (ActivityNotFoundException accountsException) {
        		Toast.makeText(SignupActivity.this, R.string.message_error_unexpected, Toast.LENGTH_LONG).show();
        	}
        }
	}
}
