/*
 * Background task that empties the local lists, tasks and sync cursor through AccountService,
 * pauses the injected timer, and then calls the listener with no values.
 */
package com.valrovel.account;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.TimerController;
import com.google.inject.Inject;

import roboguice.RoboGuice;

/**
 * Wipes the local lists, tasks and sync state and ends the tryout.
 */
public class ClearLocalDataTask extends ActivityAsyncTask<Object> {

	@Inject private AccountService mAuthorization;
	@Inject private TimerController mTryoutHelper;

	private TaskCallback listener;

	public ClearLocalDataTask(Activity activity) {
		super(activity);
		// The task is created with new rather than by Guice, so its @Inject fields are filled here
		// from the activity's injector.
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public Object call() {
		mAuthorization.clearLocalData();
		// Runs only after the data is cleared; an exception from clearLocalData skips it and goes
		// to onError.
		mTryoutHelper.pauseTimer();
		return null;
	}

	@Override
	protected void onSuccess(Object result) {
		listener.onResult();
	}
}
