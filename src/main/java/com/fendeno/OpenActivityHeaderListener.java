/*
 * A long press on any row, whatever its position or view, only calls onActivityResumed with the
 * fragment's activity.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.view.TaskRowLongPressListener;

class OpenActivityHeaderListener implements TaskRowLongPressListener {
	final TaskListFragment fragment;

	OpenActivityHeaderListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onRowLongPress(int position, View v) {
		this.fragment.mActivityHelper.onActivityResumed(this.fragment
				.getActivity());
	}
}
