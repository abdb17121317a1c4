/*
 * Long-press handler for task rows that ignores the position and view and only passes the main
 * activity to mActivityHelper.onActivityResumed.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.view.TaskRowLongPressListener;

class MenuButtonListener implements TaskRowLongPressListener {

	final TaskListContentFragment fragment;

	MenuButtonListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRowLongPress(int position, View view) {
		fragment.mActivityHelper.onActivityResumed(fragment.getMainActivity());
	}

}
