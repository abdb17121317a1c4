/*
 * Handles taps on the add-task button. When the current list's task count has reached the user's
 * getMaxCurrentTasks, it shows the billing dialog, with the shared-list message when
 * contentMenuType is SHARED; otherwise it opens the add panel with empty text.
 */
package com.fendeno;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.model.User;

final class AddTaskClickListener2 implements View.OnClickListener {

	final TaskListContentFragment fragment;

	AddTaskClickListener2(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		User user = fragment.mUserRepository.getUser();
		int currentTasks = fragment.mTaskRepository.countByListId(fragment.taskListId);
		// The limit is inclusive: with a maximum of 50 and 50 tasks the dialog is shown and the
		// panel stays closed.
		if (user.getMaxCurrentTasks() <= currentTasks) {
			// Show the billing screen.
			BillingFeatureDialog billingDialog = new BillingFeatureDialog();
			if (fragment.contentMenuType == ContentMenuType.SHARED) {
				billingDialog.setMessageResId2(R.string.billing_feature_shared_tasks);
			} else {
				billingDialog.setMessageResId2(R.string.billing_feature_tasks);
			}
			FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
			billingDialog.show(fm, "billingDialogFragment");
			return;
		}

		fragment.showAddTask("");
	}

}
