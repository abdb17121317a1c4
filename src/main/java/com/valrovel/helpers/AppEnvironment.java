/*
 * Keeps the sign-in flag and the access token in one private SharedPreferences file, and reports
 * whether a network connection is up. Every method reaches Android through IOCApplication's stored
 * context. The two URL constants read that context when the class is first loaded, so this class
 * must not be touched before IOCApplication.onCreate has run.
 */
package com.valrovel.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendeno.R;
import com.valrovel.infrastructure.IOCApplication;

/**
 * Login state, access token and network state of the app.
 */
public class AppEnvironment {

	/**
	 * The page the server redirects to once a Google identity has been verified. It is on the
	 * server's host (server_url), whose cookies carry the verdict.
	 */
	public static final String ONLINE_VERIFICATION_RETURN_URL_BASE = IOCApplication.getAppContext().getString(R.string.server_url) + "/";
	/**
	 * Same text as the base constant but without the trailing slash.
	 */
	public static final String ONLINE_VERIFICATION_RETURN_URL = IOCApplication.getAppContext().getString(R.string.server_url);

	private static final String PREFS_NAME = "Authorization";
	private static final String KEY_ACCESS_TOKEN = "AccessToken";
	private static final String KEY_LOGGED_IN = "IsLoggedIn";

	public static boolean isLoggedIn() {
		return getPreferences().getBoolean(KEY_LOGGED_IN, false);
	}

	public static void setLoggedIn(boolean loggedIn) {
		// commit writes synchronously on the calling thread before it returns, so the value is on
		// disk once this call ends.
		getPreferences().edit().putBoolean(KEY_LOGGED_IN, loggedIn).commit();
	}

	public static String getAccessToken() {
		return getPreferences().getString(KEY_ACCESS_TOKEN, null);
	}

	public static void setAccessToken(String token) {
		getPreferences().edit().putString(KEY_ACCESS_TOKEN, token).commit();
	}

	public static void clearAuthorization() {
		// Clears the whole Authorization file, so the token and the logged-in flag both return to
		// their defaults, null and false.
		getPreferences().edit().clear().commit();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) IOCApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	private static SharedPreferences getPreferences() {
		return IOCApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
