/*
 * Callback through which TaskCompletedAdapter forwards a task row's clicked checkbox view.
 */
package com.valrovel.adapter;

import android.view.View;

public interface TaskCheckboxListener {
	public void onCheckboxClick(View v);
}
