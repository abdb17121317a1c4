/*
 * Base screen for sign-in flows. Subclasses supply the layout, while this class restores and saves
 * the entered account fields across recreation, reports start and stop to analytics, and offers
 * shared follow-up actions. When a child screen launched with request code 0 returns OK, its
 * verificationCookieUrl extra is handed to GoogleAuthTask. Errors are sent to analytics and then a
 * LogoutTask runs. The two navigation helpers start the next screen in a cleared task and finish
 * this one.
 */
package com.fendeno;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.valrovel.account.AccountService;
import com.valrovel.account.LogoutTask;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.ImageHelper;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.TimerController;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

abstract public class AuthorizationActivity extends RoboFragmentActivity {

	/* Please add subclass prefix "m" to your own variables. */
	@Inject AccountService mAuthorization;
	@Inject ImageHelper mBitmapHelper;
	@Inject protected AccountProvider mAccountHelper;
	@Inject ProgressController mWidgetHelper;
	@Inject protected TimerController mTryoutHelper;
	@Inject private SharedListStore mTaskListRepository;
	@Inject private SharedTaskStore mTaskRepository;

	/**
	 * Entered account fields. onCreate reads them back under the same keys that
	 * onSaveInstanceState writes, so a key renamed in one place must also change in the other.
	 */
	protected String userName;
	protected String userEmail;
	protected String userPassword;
	protected String verificationKey;
	protected boolean canLogIn;
	protected String previousVerificationKey;
	protected String previousUserEmail;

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

	protected abstract int getLayoutId();

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// This is null on first launch, so the fields keep their defaults (null strings, false)
		// until a subclass sets them.
		if(savedInstanceState != null){
			userName = savedInstanceState.getString("mUserName");	
			userEmail = savedInstanceState.getString("mUserEmail");	
			userPassword = savedInstanceState.getString("mUserPassword");	
			verificationKey = savedInstanceState.getString("mVerificationKey");
			canLogIn = savedInstanceState.getBoolean("mCanLogIn");
			previousVerificationKey = savedInstanceState.getString("mPreviousVerificationKey");	
			previousUserEmail = savedInstanceState.getString("mPreviousUserEmail");
		}

		// This runs after the fields are restored, and the subclass picks which layout through
		// getLayoutId.
		setContentView(getLayoutId());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("mUserName", userName);
		outState.putString("mUserEmail", userEmail);
		outState.putString("mUserPassword", userPassword);
		outState.putString("mVerificationKey", verificationKey);
		outState.putBoolean("mCanLogIn", canLogIn);
		outState.putString("mPreviousVerificationKey", previousVerificationKey);
		outState.putString("mPreviousUserEmail", previousUserEmail);
	}  

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
		super.onActivityResult(requestCode, resultCode, data);  
		// Only an OK result with request code 0 is handled; other codes and cancelled results do
		// nothing. The extras are read without a null check, so an OK result for code 0 must carry
		// verificationCookieUrl.
		if(resultCode == RESULT_OK){  
			if(requestCode == 0){
				String returnCode = (String) data.getExtras().get("verificationCookieUrl"); 
				new GoogleAuthTask(this, this, returnCode).execute();
			}
		}
	}


	protected void showAccountAssociateDialog(){

		// The dialog is skipped while the activity is finishing, because showing a window on a
		// closing activity can fail.
		if(!isFinishing()){
			// Connect is wired as the negative button and create-new as the positive one. Both
			// listeners receive this activity.
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.message_account_associate_title)
			.setMessage(R.string.message_account_associate)
			.setNegativeButton(R.string.connect, new RedirectLoginListener(this))
			.setPositiveButton(R.string.create_new, new ConfirmDismissListener(this))
			.create();
			dialog.show();
		}
	}

	/** ERROR PROCESSING */
	protected void showError(final Exception ex) {
		// The exception is reported to analytics as non-fatal (the false flag), with thread
		// details added by ThreadExceptionParser.
		EasyTracker.getInstance(this).send(MapBuilder
				.createException(ThreadExceptionParser.describeCurrentThread(ex), false)
				.build()
				);
		LogoutTask logout = new LogoutTask(this);
		// Local data is kept through the logout only while mTryoutHelper reports paused.
		logout.setKeepData(mTryoutHelper.isPaused());
		logout.execute();
	}

	protected boolean hasSharedItems() {
		// Returns true when any task is unsynchronized or when more than one personal list exists.
		// A single personal list alone does not count. For example, 0 unsynchronized tasks and 2
		// personal lists yields true.
		return mTaskRepository.countUnsynchronized() > 0 || mTaskListRepository.countPersonal() > 1;
	}
	protected void openTutorial() {
		Intent main = new Intent(getApplicationContext(), TutorialActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the back stack, so the tutorial becomes the
		// only screen, and finish() removes this one.
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(main);  
		finish();
	}


	protected void openMain() {
		Intent main = new Intent(getApplicationContext(), MainActivity.class);
		// Uses the same flags as openTutorial, so the main screen starts as the root of a fresh
		// task.
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
		startActivity(main);  
		finish();
	}

}
