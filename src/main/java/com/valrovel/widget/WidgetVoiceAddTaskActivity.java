/*
 * Relays the widget's voice button to WidgetAddTaskActivity. When the action extra is
 * "addNewTaskVoice", it passes on the widget id, the action and any widgetType. It finishes in
 * onResume, which follows onCreate, so it does not stay on screen.
 */
package com.valrovel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public class WidgetVoiceAddTaskActivity extends RoboFragmentActivity {
	static List<ResolveInfo> resolveInfos = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			// A missing action becomes an empty string, so the equals check below is never made on
			// null.
			String action = extras.getString("action", "");

			if (action.equals("addNewTaskVoice")) {
				Intent intent = new Intent(this, WidgetAddTaskActivity.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				intent.putExtra("action", action);
				intent.putExtra("widgetType", extras.getString("widgetType"));				
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		finish();
	}
}
