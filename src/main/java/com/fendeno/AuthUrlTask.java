/*
 * Fetches a login URL from mAuthorization for the address given to setUrl, then opens it in
 * GoogleLoginActivity. The activity is started with request code 0, so the result comes back to
 * the host activity.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrovel.helpers.ActivityAsyncTask;

import org.json.JSONException;

public class AuthUrlTask extends ActivityAsyncTask<String> {
	final AuthorizationActivity activity;
	private String url;
	
	public AuthUrlTask(AuthorizationActivity activity, Activity context) {
		super(context);
		this.activity = activity;
	}
	
	/**
	 * Must be set before the task runs; call passes it to getAuthUrl.
	 */
	public void setUrl(String value) {
		this.url = value;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	public String fetchAuthUrl() throws JSONException {
		return activity.mAuthorization.getAuthUrl(url);
	}
    
	@Override
	protected void onSuccess(String result) {
		openAuthUrl((String) result);
	}

	@Override
	public String call() throws JSONException {
		return fetchAuthUrl();
	}
    
	protected void openAuthUrl(String url) {
		Intent intent = new Intent(activity.getApplicationContext(), GoogleLoginActivity.class);
		intent.setData(Uri.parse(url));
		// Started from the host activity, so that activity's onActivityResult receives request
		// code 0.
		activity.startActivityForResult(intent, 0);
	}
	
	@Override
    protected void onCancelled () {
		super.onCancelled();
    }
}
