package com.fendeno;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;

/**
 * The reminder screen: shows NotificationFragment for the task in the "taskId" extra and, one after
 * another, for the other tasks that came due at the same moment ("taskIds").
 */
public class NotificationActivity extends RoboFragmentActivity {

	private ArrayList<Integer> taskIds;
	private int notificationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With "show on lock screen" set, the reminder shows over the lock screen and turns the screen on.
		if (getSharedPreferences("CurrentUser", MODE_PRIVATE).getBoolean("NotificationsLockScreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}
		notificationType = savedInstanceState.getInt("notificationType");
		taskIds = savedInstanceState.getIntegerArrayList("taskIds");
		if (taskIds == null) {
			taskIds = new ArrayList<Integer>();
			taskIds.add(savedInstanceState.getInt("taskId"));
		}
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			showTask();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("notificationType", notificationType);
		outState.putIntegerArrayList("taskIds", taskIds);
	}

	private void showTask() {
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, NotificationFragment.newInstance(taskIds.get(0), notificationType))
				.commit();
	}

	/**
	 * Moves on to the next task due at the same moment, or closes the screen after the last one.
	 */
	public void showNextTask() {
		taskIds.remove(0);
		if (taskIds.isEmpty()) {
			finish();
		} else {
			showTask();
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof BackHandler && ((BackHandler) fragment).handleBack()) {
			return;
		}
		super.onBackPressed();
	}
}
