/*
 * Gates adding a task: when the parent task's list already holds the user's task limit, a billing
 * dialog worded for shared or private lists is shown; otherwise the fragment opens add mode with
 * empty text.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.model.SharedList;
import com.valrovel.model.User;

final class TaskListAddClickListener implements View.OnClickListener {
	final TaskListFragment fragment;

	TaskListAddClickListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		User user = this.fragment.mUserRepository.getUser();
		SharedList sharedList = this.fragment.parentTask.getSharedList();
		int taskCount = this.fragment.mTaskRepository
				.countByListId(
						sharedList.getSharedListId());
		// Example: a limit of 50 with 50 tasks counted shows the dialog, while 49 tasks allows
		// adding.
		if (user.getMaxCurrentTasks() <= taskCount) {
			BillingFeatureDialog dialogFeature = new BillingFeatureDialog();
			if (sharedList.getIsShared()) {
				dialogFeature.setMessageResId2(R.string.billing_feature_shared_tasks);
			} else {
				dialogFeature.setMessageResId2(R.string.billing_feature_tasks);
			}
			dialogFeature.show(this.fragment.getActivity().getSupportFragmentManager(), "billingDialogFragment");
		} else {
			this.fragment.enterAddMode("");
		}
	}
}
