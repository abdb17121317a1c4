/*
 * Lets the user request a password reminder by email. send checks for a network connection and a
 * non-empty email, hides the keyboard, then starts a RemindPasswordTask whose results go to a
 * PasswordRecoveryListener. onStart and onStop report the screen to analytics.
 */
package com.fendeno;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valrovel.account.RemindPasswordTask;
import com.valrovel.account.TaskCallback;
import com.valrovel.helpers.AppEnvironment;
import com.google.analytics.tracking.android.EasyTracker;

import roboguice.activity.RoboFragmentActivity;

/**
 * The account password forgot control.
 */
public class PasswordRecoveryActivity extends RoboFragmentActivity {

	// Holds the email entered by the user.
	private EditText emailField;
	// Receives the results of the remind password task.
	private TaskCallback requestCallback = new PasswordRecoveryListener(this);
	
	// validate enter key
	private View.OnKeyListener keyListener = new PasswordRecoveryKeyListener(this);
	
	@Override
	public void onStart()	{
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
		setContentView(R.layout.activity_password_recovery);

		emailField = (EditText)findViewById(R.id.userEmail);	
		// setting a key listener
		emailField.setOnKeyListener(keyListener);
	}
	
	/*Callback method invoked to send request to restore user's password.*/
	public void send(View view) {
		// The checks run in order: no network gives a centered warning, an empty field gives a
		// prompt, and only when both pass does the request go out.
		if (!AppEnvironment.isNetworkAvailable()) {
			Toast toast = Toast.makeText(this, R.string.message_internet_connection_required_password, Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
        }
		else if (emailField.length() == 0)
			Toast.makeText(PasswordRecoveryActivity.this, R.string.message_fill_in_email_field, Toast.LENGTH_LONG).show();
		else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			final RemindPasswordTask remindTask = new RemindPasswordTask(this);
			// The email is passed exactly as typed, with no trimming or format check.
			remindTask.setEmail(emailField.getText().toString());
			remindTask.setListener(requestCallback);	
			remindTask.execute();
		}
	}
}
