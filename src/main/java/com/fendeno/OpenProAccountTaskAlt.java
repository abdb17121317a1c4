/*
 * Fetches an authorization key by POST, then dismisses the owning BillingDialog and opens the pro
 * account settings page in a browser.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valrovel.helpers.ApiClient;
import com.valrovel.helpers.ActivityAsyncTask;

class OpenProAccountTaskAlt extends ActivityAsyncTask {

	final BillingDialog owner;


	public OpenProAccountTaskAlt(BillingDialog owner, Activity activity) {
		super(activity);
		this.owner = owner;
	}


	@Override
	protected void onSuccess(final Object result) {
		openProAccountPage((String) result);
	}


	@Override
	public String call() {
		return fetchAuthorizationKey();
	}


	public String fetchAuthorizationKey() {
		ApiClient client = new ApiClient(activity);
		client.setPath("/api/Account/GetAuthorizationKey");
		return client.post(true);
	}


	protected void openProAccountPage(String authKey) {
		owner.dismiss();
		String url = "https://app.tasks.example/#AuthToken/"
			+ authKey.replace(String.valueOf('"'), "") + '/' + Uri.encode("Settings/ProAccount");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which is set above.
		getActivity().getApplicationContext().startActivity(intent);
	}
}
