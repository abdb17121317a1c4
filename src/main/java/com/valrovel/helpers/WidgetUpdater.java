/*
 * Sends explicit broadcasts to WidgetTasksListProvider and clears per-widget preferences. Three of
 * its methods ask AppWidgetManager for every widget id of that provider and act on all of them.
 * setProgress instead targets only the single id passed in.
 */
package com.valrovel.helpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valrovel.widget.WidgetTasksListProvider;
import com.google.inject.Inject;

public class WidgetUpdater implements ProgressController {

	@Inject
	Context mContext;

	@Override
	public void showProgress() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
		ComponentName provider = new ComponentName(mContext.getApplicationContext(), WidgetTasksListProvider.class);

		// All ids of this provider's placed widgets are sent with the DELETE_IDS action; when no
		// widgets exist, the array is empty.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(provider);

		final Intent deleteIds = new Intent(mContext, WidgetTasksListProvider.class);
		deleteIds.setAction("com.valrovel.widget.DELETE_IDS");
		deleteIds.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		mContext.sendBroadcast(deleteIds);

	}

	@Override
	public void setProgress(int progress) {
		// The argument is used as one widget id, so 7 sends a REFRESH_LISTS broadcast for widget 7
		// alone.
		int[] appWidgetIds = new int[] { progress };
		final Intent updateIslistsCompleted = new Intent(mContext, WidgetTasksListProvider.class);
		updateIslistsCompleted.setAction("com.valrovel.widget.REFRESH_LISTS");
		updateIslistsCompleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		mContext.sendBroadcast(updateIslistsCompleted);
	}

	@Override
	public void hideProgress() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
		ComponentName provider = new ComponentName(mContext.getApplicationContext(), WidgetTasksListProvider.class);

		// Uses the same refresh action as setProgress, but for every widget of the provider.
		final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(provider);

		final Intent updateIslistsCompleted = new Intent(mContext, WidgetTasksListProvider.class);
		updateIslistsCompleted.setAction("com.valrovel.widget.REFRESH_LISTS");
		updateIslistsCompleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		mContext.sendBroadcast(updateIslistsCompleted);
	}

	@Override
	public void resetProgress() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
		ComponentName provider = new ComponentName(mContext.getApplicationContext(), WidgetTasksListProvider.class);

		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(provider);
		for (int appWidgetId : allWidgetIds) {
			// Each widget has its own preferences file named "widget_" plus its id, such as
			// "widget_7". Every key in it is removed, and the emptied file is committed.
			SharedPreferences prefs = mContext.getSharedPreferences(
					"widget_" + appWidgetId, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			for (String key : prefs.getAll().keySet())
				prefsEditor.remove(key);
			prefsEditor.commit();
		}
	}
}
