package com.fendeno;

import android.os.Bundle;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.widget.WidgetAddTaskActivity;

/**
 * The notification bar's add button: the widget's add-task screen, adding to today's tasks.
 */
public class NotificationBarActivity extends WidgetAddTaskActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ACTION_TYPE 1 is the add button of the "Today" bar.
		if (getIntent().getIntExtra("ACTION_TYPE", 0) == 1) {
			getIntent().putExtra("contentMenuType", ContentMenuType.DATES.getValue());
			getIntent().putExtra("widgetListId", DatesListType.TODAY.getValue());
		}
		super.onCreate(savedInstanceState);
	}
}
