package com.valrovel.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts of the last Google import, kept until the settings screen has shown them.
 */
public class SyncGoogleResult {

	private static final String PREFS_NAME = "syncGoogleResult";

	public int listsCount;
	public int tasksCount;

	public void save(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
			.putInt("ListsCount", listsCount)
			.putInt("TasksCount", tasksCount)
			.commit();
	}

	/**
	 * Null when no import result is stored.
	 */
	public static SyncGoogleResult load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.contains("ListsCount")) {
			return null;
		}
		SyncGoogleResult result = new SyncGoogleResult();
		result.listsCount = prefs.getInt("ListsCount", 0);
		result.tasksCount = prefs.getInt("TasksCount", 0);
		return result;
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
