/*
 * Background task that updates the stored user from a map of field names to values, posts the user
 * id, modification date, the e-mail flag and every map entry to the server, and only then saves
 * the user and the start of week. The map and listener must be set before execute. A failing post
 * throws before setUser runs, so the in-memory changes are not persisted.
 */
package com.valrovel.account;

import android.app.Activity;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.RoboGuice;

/**
 * Sends the user's names, language, date format and first day of the week to the server, then
 * keeps them locally.
 */
public class EditPersonalInfoTask extends ActivityAsyncTask<Object> {

	@Inject private UserStore mUserRepository;

	private HashMap<String, String> personalInfo;
	private TaskCallback listener;

	public EditPersonalInfoTask(Activity activity) {
		super(activity);
		// The @Inject field is filled here because the task is not built by Guice.
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	public void setPersonalInfo(HashMap<String, String> personalInfo) {
		this.personalInfo = personalInfo;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	public Object call() {
		User user = mUserRepository.getUser();
		user.setFirstName(personalInfo.get("FirstName"));
		user.setLastName(personalInfo.get("LastName"));
		user.setLanguage(personalInfo.get("Language"));
		user.setDateFormat(personalInfo.get("DateFormat"));
		// The modification date is set to the current UTC second before it is sent, so the server
		// receives the same value stored locally.
		user.setModificationDate(DateUtils.currentSecondUtc());

		ApiClient client = new ApiClient(context);
		client.setPath("/api/Account/EditPersonalInfo");
		client.addParam("UserId", user.getUserGuid());
		client.addParam("ModificationDate", DateUtils.toIsoString(user.getModificationDate()));
		client.addParam("IsSharedEmailNotificationsEnabled", Boolean.toString(user.getIsSharedEmailNotificationsEnabled()));
		// Every map entry is sent, including StartOfWeek, which is not set on User but saved to
		// preferences below.
		for (String key : personalInfo.keySet()) {
			client.addParam(key, personalInfo.get(key));
		}
		client.post(true);

		// Reached only after a successful post.
		mUserRepository.setUser(user);
		context.getSharedPreferences("CurrentUser", Activity.MODE_PRIVATE).edit()
			.putString("StartOfWeek", personalInfo.get("StartOfWeek")).commit();
		return null;
	}

	@Override
	protected void onSuccess(Object result) {
		listener.onResult(result);
	}
}
