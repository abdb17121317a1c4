package com.fendeno;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.model.User;

import java.io.IOException;

import org.json.JSONException;

/**
 * Logs in with the email and password held on AuthorizationActivity, requests the access token,
 * links a previous account when one is recorded, loads the user and saves login state. call
 * returns authorize's code, 2 for the tutorial or 1 for the main screen, and handleResult opens
 * the matching screen and hides progress. Unlike the account and token tasks, it checks no
 * verification key and never returns 0.
 */
public class OAuthAuthorizeTask extends ActivityAsyncTask<Object> {
	final AuthorizationActivity activity;
	
	public OAuthAuthorizeTask(AuthorizationActivity activity, Activity context) {
		super(context);
		this.activity = activity;
	}
	
	@Override
	protected void onSuccess(Object result) {
		handleResult((Integer) result);
	}

	@Override
	public Object call() throws IOException, JSONException {
		return authorize();
	}
    
	// Returns 2 to show the tutorial, 1 to open the main screen
	public Integer authorize() throws IOException, JSONException {
		boolean isTryout = activity.mTryoutHelper.isActive();		
		
			// userEmail and userPassword must be set on the activity before the task runs, and the
			// returned string is what requestToken needs.
			String authorizeResult = activity.mAuthorization.authorize(
					"/api/OAuth/Authorize", activity.userEmail, activity.userPassword);
			activity.mAuthorization.requestToken("/api/OAuth/Token", authorizeResult);
			if (activity.previousVerificationKey!=null && !activity.previousVerificationKey.isEmpty() && 
					activity.previousUserEmail!=null && !activity.previousUserEmail.isEmpty()) {
				activity.mAuthorization.associateAccount("/api/Account/AssociateWithGoogleAccount", activity.previousVerificationKey);
			}
			// The same inverted tryout flag is passed here and to saveLoginState.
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
			// There is no 0 branch because authorize never returns 0; hideProgress runs after
			// either code.
			if (request == 2) {
			activity.openTutorial();
			}
			if (request == 1) {
			activity.openMain();
			}
			activity.mWidgetHelper.hideProgress();
	}
}
