/*
 * Background task that posts a password change and hands the server's reply to the listener. Set
 * the fields and the listener before execute; onSuccess does not check for a missing listener.
 */
package com.valrovel.account;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;

/**
 * Sets a new password on the server; the old one is sent only for accounts that have one.
 */
public class ChangePasswordTask extends ActivityAsyncTask<Object> {

	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private TaskCallback listener;

	public ChangePasswordTask(Activity activity) {
		super(activity);
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public Object call() {
		ApiClient client = new ApiClient(context);
		client.setPath("/api/Account/ChangePassword");
		// A null old password leaves the field out entirely rather than sending it empty.
		if (oldPassword != null) {
			client.addParam("OldPassword", oldPassword);
		}
		// The confirmation is sent as given; nothing here compares it with the new password.
		client.addParam("NewPassword", newPassword);
		client.addParam("ConfirmPassword", confirmPassword);
		return client.post(true);
	}

	@Override
	protected void onSuccess(Object result) {
		listener.onResult(result);
	}
}
