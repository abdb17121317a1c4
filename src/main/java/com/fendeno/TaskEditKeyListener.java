/*
 * Handles keys in the new-task input. On key up, Enter saves non-empty text as a task, or shows a
 * billing dialog once the list has reached the user's task limit; empty text just reloads. Back
 * hides the keyboard and reloads; both keys are consumed, others are not.
 */
package com.fendeno;

import android.view.KeyEvent;
import android.view.View;

import com.valrovel.model.SharedList;
import com.valrovel.model.User;

class TaskEditKeyListener implements View.OnKeyListener {
	final TaskListFragment fragment;

	TaskEditKeyListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View view, int code, KeyEvent event) {

		// Checking ACTION_UP makes one Enter press act once rather than on both down and up.
		if (code == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

			// empty tasks should not be added
			if (this.fragment.newTaskInput.getText().toString().length() > 0) {
				this.fragment.hideKeyboard();

				User user = this.fragment.mUserRepository.getUser();
				SharedList sharedList = this.fragment.parentTask.getSharedList();
				int taskCount = this.fragment.mTaskRepository
						.countByListId(
								sharedList.getSharedListId());
				// Every task in the list counts toward the limit: with a max of 10 and 10 tasks,
				// the dialog opens, with a message that depends on whether the list is shared.
				if (user.getMaxCurrentTasks() <= taskCount) {
					this.fragment.reloadTasks();
					BillingFeatureDialog dialogFeature = new BillingFeatureDialog();
					if (sharedList.getIsShared()) {
						dialogFeature.setMessageResId2(R.string.billing_feature_shared_tasks);
					} else {
						dialogFeature.setMessageResId2(R.string.billing_feature_tasks);
					}
					dialogFeature.show(this.fragment.getActivity().getSupportFragmentManager(), "billingDialogFragment");
				} else {
					// Below the limit the task is saved, the field cleared for the next entry and
					// the indent margin restored for nested rows.
					this.fragment.saveNewTask();
					this.fragment.getTaskActivity().refreshDrawer();
					this.fragment.newTaskInput.setText("");

					if (this.fragment.indentLevel > 0) {
						this.fragment.updateNewTaskLayout();
					}
				}
			} else {
				this.fragment.reloadTasks();
			}
			return true;
		} else if (code == KeyEvent.KEYCODE_BACK) {
			this.fragment.hideKeyboard();
			this.fragment.reloadTasks();
			return true;
		}
		return false;
	}
}
