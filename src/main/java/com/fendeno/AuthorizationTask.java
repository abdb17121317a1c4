/*
 * Runs the sign-in sequence as an ActivityAsyncTask for an AuthorizationActivity, reading and
 * writing that activity's fields directly. call runs authorize. authorize exchanges the stored
 * verification key for an OpenID email and a new key, authorizes the account, requests a token,
 * loads the user, and updates local login state. It returns 1 or 2, which onSuccess passes to
 * onAuthorized to open the main screen or the tutorial. Failures go to onError, which shows them
 * through the owner.
 */
package com.fendeno;

import android.app.Activity;

import com.valrovel.account.OpenIdInfo;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.model.User;

import java.io.IOException;

import org.json.JSONException;

public class AuthorizationTask extends ActivityAsyncTask {
	final AuthorizationActivity owner;


	public AuthorizationTask(final AuthorizationActivity owner, final Activity activity) {
		super(activity);
		this.owner = owner;
	}


	@Override
	protected void onSuccess(final Object result) {
		onAuthorized((Integer) result);
	}


	@Override
	public Integer call() throws IOException, JSONException {
		return authorize();
	}


	public Integer authorize() throws IOException, JSONException {
		// Read once, up front; its negation is passed to both getUserInfo and saveLoginState, so
		// an active tryout sends false to each.
		boolean tryout = owner.mTryoutHelper.isActive();

		OpenIdInfo oauthInfo = owner.mAuthorization.getOpenIdEmail("/api/Account/RegisterByOpenIdRequest", owner.verificationKey);
		// The key returned here replaces the owner's key, and the next call uses this new key
		// together with the email.
		owner.verificationKey = oauthInfo.verificationKey;
		owner.userEmail = oauthInfo.email;

		String token = owner.mAuthorization.authorizeGoogleUser("/api/OAuth/GoogleUserAuthorize", owner.verificationKey, owner.userEmail);

		owner.mAuthorization.requestToken("/api/OAuth/Token", token);

		User user = owner.mAuthorization.getUserInfo("/api/Account/GetUserInfo", !tryout);

		owner.mBitmapHelper.deleteFile(user.getPhotoUrl());
		owner.mAuthorization.loadGoogleAccounts("/api/Account/GetGoogleAccountsList");
		owner.mAuthorization.saveLoginState(!tryout);
		owner.mAccountHelper.setAccountName(user.getEmail());
		owner.mTryoutHelper.pauseTimer();

		// A tutorial status equal to SHOW gives 2; any other status gives 1.
		return user.getShowTutorial() == TutorialShowStatus.SHOW.getValue() ? 2 : 1; // 1 - main, 2 - tutorial
	}


	@Override
	protected void onError(final Exception exception) {
		super.onError(exception);
		owner.showError(exception);
	}


	protected void onAuthorized(final Integer result) {
		// Only 1 or 2 open a screen, but progress is hidden for any result.
		if (result == 2) {
			owner.openTutorial();
		}

		if (result == 1) {
			owner.openMain();
		}

		owner.mWidgetHelper.hideProgress();
	}
}
