/*
 * Handles keys in the new-task text field. Enter, on release, saves non-empty text and then either
 * clears the field for another entry or, once the list reaches the user's task limit, closes the
 * panel and shows the billing dialog. Enter on an empty field only closes the panel. Back saves
 * and closes, and any other key returns false so other listeners can handle it.
 */
package com.fendeno;

import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.model.User;

class AddTaskKeyListener implements View.OnKeyListener {

	final TaskListContentFragment fragment;

	AddTaskKeyListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (fragment.newTaskEditText.getText().toString().length() > 0) {
				fragment.saveNewTask();
				// The drawer is refreshed only when editMode is false after saving.
				if (!fragment.editMode) {
					fragment.getMainActivity().refreshDrawerFragment();
				}

				User user = fragment.mUserRepository.getUser();
				int currentTasks = fragment.mTaskRepository.countByListId(fragment.taskListId);
				// The limit is checked after saving, so the task that reaches the limit is still
				// stored before the panel closes.
				if (user.getMaxCurrentTasks() <= currentTasks) {
					// Show the billing screen.
					fragment.hideAddTask();
					BillingFeatureDialog billingDialog = new BillingFeatureDialog();
					if (fragment.contentMenuType == ContentMenuType.SHARED) {
						billingDialog.setMessageResId2(R.string.billing_feature_shared_tasks);
					} else {
						billingDialog.setMessageResId2(R.string.billing_feature_tasks);
					}
					FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
					billingDialog.show(fm, "billingDialogFragment");
				} else {
					fragment.newTaskEditText.setText("");
					if (fragment.indentLevel > 0) {
						// indentLevel is left unchanged for the next entry, and the margin is
						// reapplied only when it is above 0.
						fragment.updateIndentMargin();
					}
				}
			} else {
				fragment.hideAddTask();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed for every key action, but only its ACTION_UP calls saveNewTask and
			// hideAddTask.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				fragment.saveNewTask();
				if (!fragment.editMode) {
					fragment.getMainActivity().refreshDrawerFragment();
				}
				fragment.hideAddTask();
			}
		} else {
			return false;
		}
		return true;
	}

}
