/*
 * Starts the Google import sign-in: call() asks the import service for an authentication uri for
 * the import endpoint, and onSuccess opens GoogleLoginActivity with that uri.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fendeno.GoogleLoginActivity;
import com.valrovel.helpers.ActivityAsyncTask;

import org.json.JSONException;

public class GoogleImport extends ActivityAsyncTask {
	final ImportSettingsFragment fragment;

	@Override
	protected void onSuccess(Object result) {
		openLoginActivity((String) result);
	}

	@Override
	public Object call() throws JSONException {
		return fetchImportUrl();
	}

	public GoogleImport(ImportSettingsFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
	}

	public String fetchImportUrl() throws JSONException {
		return fragment.mImport.getGoogleAuthUri("/api/Import/Import");
	}

	// Open web activity with authentication uri.
	protected void openLoginActivity(String authUri) {
		Intent i = new Intent(fragment.getActivity(), GoogleLoginActivity.class);
		i.setData(Uri.parse(authUri));
		// Started from the fragment with request code 0, so the result returns to
		// ImportSettingsFragment.onActivityResult, which then runs GoogleImportCookie.
		fragment.startActivityForResult(i, 0);
	}
}
