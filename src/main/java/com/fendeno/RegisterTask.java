/*
 * Registers a new account from userName, userEmail and userPassword on AuthorizationActivity, then
 * authorizes with the same email and password, requests the access token, loads the user and saves
 * login state. call returns 2 or 1 from registerAndAuthorize, and handleResult opens the tutorial
 * or the main screen and hides progress. No previous account is linked on this path.
 */
package com.fendeno;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.model.User;

import java.io.IOException;

import org.json.JSONException;

public class RegisterTask extends ActivityAsyncTask<Object> {
	final AuthorizationActivity activity;
	
	public RegisterTask(AuthorizationActivity activity, Activity context) {
		super(context);
		this.activity = activity;
	}
	
	@Override
	protected void onSuccess(Object result) {
		handleResult((Integer) result);
	}

	@Override
	public Object call() throws IOException, JSONException {
		return registerAndAuthorize();
	}
    
	// Returns 2 to show the tutorial, 1 to open the main screen
	public Integer registerAndAuthorize() throws IOException, JSONException {
		boolean isTryout = activity.mTryoutHelper.isActive();		
		activity.mAuthorization.register("/api/Account/Register", activity.userName,
					activity.userEmail, activity.userPassword);
			// This uses the email and password just sent to register; its result is the input to
			// requestToken.
			String authorizeResult = activity.mAuthorization.authorize(
					"/api/OAuth/Authorize", activity.userEmail, activity.userPassword);
			activity.mAuthorization.requestToken("/api/OAuth/Token", authorizeResult);
			// Passes the inverse of tryout mode, and saveLoginState below gets the same value.
			User user = activity.mAuthorization.getUserInfo("/api/Account/GetUserInfo", !(isTryout));	
			activity.mBitmapHelper.deleteFile(user.getPhotoUrl());
			activity.mAuthorization.loadGoogleAccounts("/api/Account/GetGoogleAccountsList");
			activity.mAuthorization.saveLoginState(!(isTryout));
			activity.mAccountHelper.setAccountName(user.getEmail());
			activity.mTryoutHelper.pauseTimer();
			return ((user.getShowTutorial()==TutorialShowStatus.SHOW.getValue()) ? 2 : 1);
	}
	
	@Override
	protected void onError(Exception e) {
		super.onError(e);
		activity.showError(e);
	}

	protected void handleResult(Integer request) {
		if (request == 2) {
		activity.openTutorial();
		}
		if (request == 1) {
		activity.openMain();
		}
		activity.mWidgetHelper.hideProgress();
	}
}
