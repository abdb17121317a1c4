/*
 * Sends the activity's current verificationKey to the GetOpenIdEmail endpoint. It then stores the
 * returned key and email on the activity and starts LoginActivity with both values as extras.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Intent;

import com.valrovel.account.OpenIdInfo;
import com.valrovel.helpers.ActivityAsyncTask;

import org.json.JSONException;

public class OpenIdEmailTask extends ActivityAsyncTask<OpenIdInfo> {
	final AuthorizationActivity activity;
	public OpenIdEmailTask(AuthorizationActivity activity, Activity context) {
		super(context);
		this.activity = activity;
	}
	
	public OpenIdInfo fetchOpenIdEmail() throws JSONException {
		return activity.mAuthorization.getOpenIdEmail("/api/Account/GetOpenIdEmail", activity.verificationKey);
	}
    
	@Override
	protected void onSuccess(OpenIdInfo result) {
		applyOpenIdResult((OpenIdInfo) result);
	}

	@Override
	public OpenIdInfo call() throws JSONException {
		return fetchOpenIdEmail();
	}
    
	protected void applyOpenIdResult(OpenIdInfo result) {
		// The activity fields are updated first so the extras below carry the returned values.
		activity.verificationKey = result.verificationKey;
		activity.userEmail = result.email;
		Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
		// Both extras use literal key strings, so a reader of this intent must use the same names.
		intent.putExtra("verificationKey", activity.verificationKey);
		intent.putExtra("userEmail", activity.userEmail);
		activity.startActivity(intent);
	}
}
