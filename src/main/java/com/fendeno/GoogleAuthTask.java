/*
 * Logs in with a token given at construction and, when the server allows it, runs the same
 * post-login chain as the account task: authorize, request the access token, optionally link a
 * previous account, load the user and save login state. call returns authorizeGoogle's integer
 * code, and onSuccess passes it to handleResult, which opens the tutorial or the main screen; for
 * 0 it shows a toast or the associate dialog. verificationKey and canLogIn are copied onto
 * AuthorizationActivity before any later check, so they stay set even when a check then throws.
 * Exceptions reach onError and are shown by the activity.
 */
package com.fendeno;

import android.app.Activity;
import android.widget.Toast;

import com.valrovel.account.LoginResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.model.User;

import java.io.IOException;

import org.json.JSONException;

public class GoogleAuthTask extends ActivityAsyncTask<Object> {
	final AuthorizationActivity activity;
	private String token;
	
	public GoogleAuthTask(AuthorizationActivity activity, Activity context, String token) {
		super(context);
		this.activity = activity;
		this.token = token;
	}
	
	@Override
	protected void onSuccess(Object result) {
		handleResult((Integer) result);
	}

	@Override
	public Object call() throws IOException, JSONException {
		return authorizeGoogle();
	}
    
	// Returns 0 if the account cannot log in, 2 to show the tutorial, 1 to open the main screen
	public Integer authorizeGoogle() throws IOException, JSONException {
		boolean isTryout = activity.mTryoutHelper.isActive();		
		// Unlike loginWithAccount, no endpoint path is passed here, only the token.
		LoginResult result = activity.mAuthorization.loginWithGoogle(this.token);
		if (result == null) {
			throw new com.valrovel.infrastructure.SaveException(context.getString(R.string.message_google_access_denied));
		} else {
			// Copied before errorMessage is checked, so the activity keeps these values even if
			// the next check throws.
			activity.verificationKey = result.verificationKey;
			activity.canLogIn = result.canLogin;
		}
		// A non-empty errorMessage takes precedence and throws access-denied even when a key was
		// returned; a missing key instead throws verification-failure.
		if (result.errorMessage!=null && result.errorMessage.length()!=0) {
			throw new com.valrovel.infrastructure.SaveException(context.getString(R.string.message_google_access_denied));
		} else {
			if ((activity.verificationKey==null) || (activity.verificationKey=="") || (activity.verificationKey.length()==0)) {
				throw new com.valrovel.infrastructure.SaveException(context.getString(R.string.message_user_verification_failure));
			} else {
				// If canLogin is false, 0 is returned without any further server calls.
				if (activity.canLogIn) {
					// Its result is the input to requestToken, so the order of these two calls
					// matters.
					String authorizeResult = activity.mAuthorization.authorizeGoogleUser("/api/OAuth/GoogleUserAuthorize", 
							activity.verificationKey, activity.userEmail);
					activity.mAuthorization.requestToken("/api/OAuth/Token", authorizeResult);
					// The previous account is linked only when both its key and its email are
					// non-empty.
					if (activity.previousVerificationKey!=null && !activity.previousVerificationKey.isEmpty() && 
							activity.previousUserEmail!=null && !activity.previousUserEmail.isEmpty()) {
						activity.mAuthorization.associateAccount("/api/Account/AssociateWithGoogleAccount", activity.previousVerificationKey);
					}
					// The flag is the inverse of tryout mode, and the same inverted value goes to
					// saveLoginState.
					User user = activity.mAuthorization.getUserInfo("/api/Account/GetUserInfo", !(isTryout));	
					activity.mBitmapHelper.deleteFile(user.getPhotoUrl());
					activity.mAuthorization.loadGoogleAccounts("/api/Account/GetGoogleAccountsList");
					activity.mAuthorization.saveLoginState(!(isTryout));
					activity.mAccountHelper.setAccountName(user.getEmail());
					activity.mTryoutHelper.pauseTimer();
					// A getShowTutorial value equal to TutorialShowStatus.SHOW's value gives 2;
					// anything else gives 1.
					return ((user.getShowTutorial()==TutorialShowStatus.SHOW.getValue()) ? 2 : 1);
				} else return 0;
			}
		}
	}
	
	@Override
	protected void onError(Exception e) {
		super.onError(e);
		activity.showError(e);
	}

	protected void handleResult(Integer request) {
		// For 0, a recorded previous account gets the not-exist toast, otherwise the associate
		// dialog opens; progress is hidden only for 1 and 2.
		if (request == 0) {
			if (activity.previousVerificationKey!=null && !activity.previousVerificationKey.isEmpty() && 
					activity.previousUserEmail!=null && !activity.previousUserEmail.isEmpty()) {
				Toast.makeText(context, R.string.message_account_not_exist, Toast.LENGTH_LONG).show();
			} else {
			activity.showAccountAssociateDialog();
			}
		} else {
			if (request == 2) {
			activity.openTutorial();
			}
			if (request == 1) {
			activity.openMain();
			}
			activity.mWidgetHelper.hideProgress();
		}
		
	}
}
