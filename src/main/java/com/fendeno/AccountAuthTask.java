/*
 * Exchanges a device account's token for a verification key and, when the server allows login,
 * runs the post-login chain: authorize, request the access token, optionally link a previous
 * account, load the user and save login state. call returns authenticate's integer code, and
 * onSuccess hands it to handleResult, which opens the tutorial or the main screen, or falls back
 * to a toast or the associate dialog when login is refused. State is shared through
 * AuthorizationActivity: verificationKey and canLogIn are written here, while userEmail and the
 * previous key and email are read. Any thrown exception reaches onError, which shows it through
 * the activity.
 */
package com.fendeno;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.widget.Toast;

import com.valrovel.account.LoginResult;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.model.User;

import java.io.IOException;

import org.json.JSONException;

/**
 * Logs in with a device account, then runs the shared post-login steps. setPath and setAccount
 * must be called before it runs.
 */
public class AccountAuthTask extends ActivityAsyncTask<Object> {
	/**
	 * Host whose helpers and login fields this task reads and writes; callers may pass the same
	 * object as context.
	 */
	final AuthorizationActivity activity;
	private String path;
	private Account account;
	
	protected AccountAuthTask(AuthorizationActivity activity, Activity context) {
		super(context);
		this.activity = activity;
	}
	
	public void setPath(String value) {
		this.path = value;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}
	
	@Override
	protected void onSuccess(Object result) {
		// The cast holds because call returns authenticate's Integer.
		handleResult((Integer)result);
	}

	@Override
	public Object call() throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
		return authenticate();
	}
    
	// Returns 0 if the account cannot log in, 2 to show the tutorial, 1 to open the main screen
	public Integer authenticate() throws AuthenticatorException, OperationCanceledException, IOException, JSONException {
		boolean isTryout = activity.mTryoutHelper.isActive();  
		// This token comes from the account; it is sent to the endpoint path set by setPath.
		String token = activity.mAccountHelper.getAuthToken2(account, null);
		// A null LoginResult becomes a SaveException below, so the later steps never see null.
		LoginResult result = activity.mAuthorization.loginWithAccount(this.path, token, account.name);
		if (result == null) {
			throw new com.valrovel.infrastructure.SaveException(context.getString(R.string.message_user_verification_failure));
		} else {
			// Kept on the activity so other tasks, such as OpenIdEmailTask, can send this key
			// later.
			activity.verificationKey = result.verificationKey;
			activity.canLogIn = result.canLogin;
		}
		// A missing or empty key is handled like a null result and throws the same
		// verification-failure message.
		if ((activity.verificationKey==null) || (activity.verificationKey=="") || (activity.verificationKey.length()==0)) {
			throw new com.valrovel.infrastructure.SaveException(context.getString(R.string.message_user_verification_failure));
		} else {
			// When canLogin is false no further calls are made and 0 is returned, leading
			// handleResult to the toast or the associate dialog.
			if (activity.canLogIn) {
				// The string from authorizeGoogleUser is the input to requestToken, so these two
				// calls must run in this order.
				String authorizeResult = activity.mAuthorization.authorizeGoogleUser("/api/OAuth/GoogleUserAuthorize", activity.verificationKey, activity.userEmail);
				activity.mAuthorization.requestToken("/api/OAuth/Token", authorizeResult);
				// A previous account is linked only when both its key and its email are non-empty;
				// only the key is sent.
				if (activity.previousVerificationKey!=null && !activity.previousVerificationKey.isEmpty() && 
						activity.previousUserEmail!=null && !activity.previousUserEmail.isEmpty()) {
					activity.mAuthorization.associateAccount("/api/Account/AssociateWithGoogleAccount", activity.previousVerificationKey);
				}				
				// The flag is the inverse of tryout mode, and the same inverted flag goes to
				// saveLoginState.
				User user = activity.mAuthorization.getUserInfo("/api/Account/GetUserInfo", !(isTryout));	
				activity.mBitmapHelper.deleteFile(user.getPhotoUrl());
				activity.mAuthorization.loadGoogleAccounts("/api/Account/GetGoogleAccountsList");
				activity.mAuthorization.saveLoginState(!(isTryout));
				activity.mAccountHelper.setAccountName(user.getEmail());
				activity.mTryoutHelper.pauseTimer();
				// If getShowTutorial equals TutorialShowStatus.SHOW's value the result is 2; any
				// other value gives 1.
				return ((user.getShowTutorial() == TutorialShowStatus.SHOW.getValue()) ? 2 : 1);
			} else return 0;
		} 
	}
	
	@Override
	protected void onError(Exception e) {
		super.onError(e);
		activity.showError(e);
	}

	
	protected void handleResult(Integer request) {
		// Code 0: with a previous key and email present the user gets a long toast, otherwise the
		// associate dialog; hideProgress is called only on the nonzero path.
		if (request == 0) {
			if (activity.previousVerificationKey!=null && !activity.previousVerificationKey.isEmpty() && 
					activity.previousUserEmail!=null && !activity.previousUserEmail.isEmpty()) {
				Toast.makeText(context, R.string.message_account_not_exist, Toast.LENGTH_LONG).show();
			} else {
				activity.showAccountAssociateDialog();
			}
		} else {
			// Codes 2 and 1 are checked separately, and in both cases the progress widget is
			// hidden afterwards.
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
