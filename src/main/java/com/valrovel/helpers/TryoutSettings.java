/*
 * Keeps two flags in the private "tryoutSettings" preferences: Tryout, read through isActive, and
 * ShouldMergeData, read through isPaused. Each method opens the file anew and writes with commit,
 * so every change is stored before the method returns.
 */
package com.valrovel.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.inject.Inject;

public class TryoutSettings implements TimerController  {

	@Inject
	private Context mContext;
	
	private static String PREFS_NAME = "tryoutSettings";
	private static String KEY_TRYOUT= "Tryout";
	private static String KEY_SHOULD_MERGE_DATA = "ShouldMergeData";

	@Override
	public void startTimer() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		Editor edit = settings.edit();
		// clear wipes the file first, so any earlier ShouldMergeData flag is dropped when Tryout
		// is set.
		edit.clear()
			.putBoolean(KEY_TRYOUT, true)
			.commit();
	}

	@Override
	public boolean isActive() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		return settings.getBoolean(KEY_TRYOUT, false);
	}

	@Override
	public void stopTimer() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		Editor edit = settings.edit();
		edit.putBoolean(KEY_SHOULD_MERGE_DATA, true)
			.commit();

	}

	@Override
	public boolean isPaused() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		return settings.getBoolean(KEY_SHOULD_MERGE_DATA, false);
	}

	@Override
	public void pauseTimer() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		Editor edit = settings.edit();
		// Both keys are removed, after which isActive and isPaused both return false.
		edit
			.remove(KEY_SHOULD_MERGE_DATA)
			.remove(KEY_TRYOUT)
			.commit();

	}

	@Override
	public void resumeTimer() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		Editor edit = settings.edit();
		// Only the merge flag is removed; Tryout keeps its value.
		edit.remove(KEY_SHOULD_MERGE_DATA)
			.commit();
	}
	
}
