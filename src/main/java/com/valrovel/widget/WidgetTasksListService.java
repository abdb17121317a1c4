/*
 * Supplies the widget list's rows: each request gets a new ListWidgetRemoteViewsFactory built from
 * the application context and the widget's intent.
 */
package com.valrovel.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.valrovel.helpers.ModelConverter;
import com.google.inject.Inject;

public class WidgetTasksListService extends RemoteViewsService {

	@Inject
	ModelConverter mConverter;

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new ListWidgetRemoteViewsFactory(this.getApplicationContext(), intent));
	}
}
