/*
 * Background task, or a direct call to logout(), that drops the signed-in session. Each step runs
 * in order on the calling thread; the preferences cleared are the whole "CurrentUser" file,
 * including StartOfWeek and GoogleAccounts. The listener is optional here.
 */
package com.valrovel.account;

import android.app.Activity;

import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.ImageHelper;
import com.valrovel.helpers.RegistrationStore;
import com.google.inject.Inject;

import roboguice.RoboGuice;

/**
 * Forgets the signed-in user: token, login state, user settings, the app account, the push
 * registration and the avatar. Local lists and tasks stay unless keepData is false.
 */
public class LogoutTask extends ActivityAsyncTask<Object> {

	@Inject private AccountService mAuthorization;
	@Inject private AccountProvider mAccountHelper;
	@Inject private RegistrationStore mGcmHelper;
	@Inject private ImageHelper mBitmapHelper;

	/**
	 * Defaults to keeping local lists and tasks; set false before execute to wipe them too.
	 */
	private boolean keepData = true;
	private TaskCallback listener;

	public LogoutTask(Activity activity) {
		super(activity);
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	public void setKeepData(boolean keepData) {
		this.keepData = keepData;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public Object call() {
		logout();
		return null;
	}

	/**
	 * Public so the same steps can run synchronously outside the task; keepData still applies.
	 */
	public void logout() {
		AppEnvironment.clearAuthorization();
		context.getSharedPreferences("CurrentUser", Activity.MODE_PRIVATE).edit().clear().commit();
		mAccountHelper.clearAccount();
		mGcmHelper.clearRegistration();
		mBitmapHelper.cleanup();
		// The local tables and sync cursor go last, after the session and device state.
		if (!keepData) {
			mAuthorization.clearLocalData();
		}
	}

	@Override
	protected void onSuccess(Object result) {
		// Unlike the other account tasks, a missing listener is allowed.
		if (listener != null) {
			listener.onResult();
		}
	}
}
