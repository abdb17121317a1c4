package com.valrovel.account;

import android.content.Context;

/**
 * What a sync run changed, so the screens know what to reload.
 */
public class SyncResult2 {

	private static final String PREFS_NAME = "syncResult";

	public boolean listRefresh;
	public boolean sharedRefresh;
	public boolean userRefresh;

	public void save(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
			.putBoolean("ListRefresh", listRefresh)
			.putBoolean("SharedRefresh", sharedRefresh)
			.putBoolean("UserRefresh", userRefresh)
			.commit();
	}
}
