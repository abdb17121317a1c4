/*
 * Background task that posts one e-mail field to the change-email path and passes the server's
 * reply to the listener. setEmail and setListener must run before execute, since onSuccess calls
 * the listener without a null check.
 */
package com.valrovel.account;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;

/**
 * Sends the user's new e-mail address to the server.
 */
public class ChangeEmailTask extends ActivityAsyncTask<Object> {

	private String email;
	private TaskCallback listener;

	public ChangeEmailTask(Activity activity) {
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
		client.setPath("/api/Account/ChangeEmail");
		client.addParam("Email", email);
		return client.post(true);
	}

	@Override
	protected void onSuccess(Object result) {
		listener.onResult(result);
	}
}
