/*
 * Entry screen of the app. On every resume a logged-in user is forwarded to MainActivity and this
 * screen finishes; otherwise the logo and three buttons animate in. Login and sign-up open their
 * own screens. Tryout either runs a LogoutTask that discards data, with a StartupInboxListener
 * receiving its result, or, when tryout is already active, opens the tutorial or the main screen
 * as the start of a new task.
 */
package com.fendeno;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.valrovel.account.LogoutTask;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.TimerController;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.UserStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * Starting activity of the application.
 */
public class StartupActivity extends RoboActivity 
{

	@Inject private AccountProvider mAccountHelper;
	
	@Inject SharedListStore mTaskListRepository;
	@Inject private UserStore mUserRepository;
	@Inject TimerController mTryoutHelper;

	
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
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Checked in onResume rather than onCreate, so returning here after logging in elsewhere
		// still forwards.
		if(AppEnvironment.isLoggedIn())
		{
			Intent intent = new Intent(this, MainActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	
	    	finish();
		}
		else animateIntro();
	}

	public void tryout(View view) {
		if (!mTryoutHelper.isActive()) {
			LogoutTask logoutTask = new LogoutTask(this);
			// Starts tryout from a clean state by not keeping existing data.
			logoutTask.setKeepData(false);
			logoutTask.setListener(new StartupInboxListener(this));
			logoutTask.execute();
		}
		else {
			Intent intent;
			// The tutorial opens only when the user's flag equals SHOW; any other value goes
			// straight to the main screen.
			if (mUserRepository.getUser().getShowTutorial() == TutorialShowStatus.SHOW.getValue())
				intent = new Intent(this, TutorialActivity.class);
			else
				intent = new Intent(this, MainActivity.class);				
			// CLEAR_TASK together with NEW_TASK removes this screen and anything under it from the
			// back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			finish();
		}
	}
	
	public void login(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}
	
	public void signup(View view) {
		startActivity(new Intent(this, SignupActivity.class));
	}
	
	private void animateIntro() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Each view is first placed a full screen away, the logo above and the buttons to the
		// right, so nothing shows before its animation starts.
		findViewById(R.id.logo).setTranslationY(-size.y);
		findViewById(R.id.startupLoginButton).setTranslationX(size.x);
		findViewById(R.id.startupSignupButton).setTranslationX(size.x);
		findViewById(R.id.startupTryoutButton).setTranslationX(size.x);
		
		ObjectAnimator logo = ObjectAnimator.ofFloat(findViewById(R.id.logo), "translationY", -size.y, 0);  
		logo.setDuration(500);  
		logo.setInterpolator(new DecelerateInterpolator(1.3f));

		ObjectAnimator loginButton = ObjectAnimator.ofFloat(findViewById(R.id.startupLoginButton), "translationX", size.x, 0);
		loginButton.setDuration(200);  
		loginButton.setInterpolator(new DecelerateInterpolator(1f));
		ObjectAnimator signupButton = ObjectAnimator.ofFloat(findViewById(R.id.startupSignupButton), "translationX", size.x, 0);
		signupButton.setDuration(200);  
		signupButton.setInterpolator(new DecelerateInterpolator(1f));
		ObjectAnimator tryoutButton = ObjectAnimator.ofFloat(findViewById(R.id.startupTryoutButton), "translationX", size.x, 0);
		tryoutButton.setDuration(200);  
		tryoutButton.setInterpolator(new DecelerateInterpolator(1f));
		
		AnimatorSet animationSet = new AnimatorSet();
		// Played one after another: 500 ms for the logo, then 200 ms for each button, 1100 ms in
		// total.
		animationSet.playSequentially(logo, loginButton, signupButton, tryoutButton);
		animationSet.start();
	}
}
