/*
 * Six click callbacks, one per row button; TaskListAdapter2.onClick picks one by the clicked
 * view's id.
 */
package com.valrovel.adapter;

import android.view.View;

public interface TaskRowListener {

	public void onDeleteClick(View v);
	public void onListClick(View v);
	public void onDateClick(View v);
	public void onAlertClick(View v);
	public void onCheckboxClick(View v);
	public void onArrowClick(View v);
}
