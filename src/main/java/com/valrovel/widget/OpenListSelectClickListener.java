/*
 * On click, starts the list-selection activity for a result, passing the widget id; request code
 * 1010 identifies this request in the activity's onActivityResult.
 */
package com.valrovel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class OpenListSelectClickListener implements View.OnClickListener {

	final WidgetAddTaskActivity activity;
	
	OpenListSelectClickListener(WidgetAddTaskActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SelectListToAddTaskDialogActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
		activity.startActivityForResult(intent, 1010);
	}

}
