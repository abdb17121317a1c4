/*
 * Background task that posts the user's e-mail to the remind-password path and passes the reply to
 * the listener, which must be set before execute.
 */
package com.valrovel.account;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;

/**
 * Asks the server to mail the user a way to set a new password.
 */
public class RemindPasswordTask extends ActivityAsyncTask<Object> {

	private String email;
	private TaskCallback listener;

	public RemindPasswordTask(Activity activity) {
		super(activity);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public Object call() {
		ApiClient client = new ApiClient(context);
		client.setPath("/api/Account/RemindPassword");
		client.addParam("Email", email);
		// Sent with false, like the other calls in this package that run before the user is signed
		// in.
		return client.post(false);
	}

	@Override
	protected void onSuccess(Object result) {
		listener.onResult(result);
	}
}
