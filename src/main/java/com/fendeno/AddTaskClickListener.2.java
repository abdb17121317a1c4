package com.fendeno;

import android.view.View;

import com.valrovel.model.SharedList;
import com.valrovel.model.User;

final class AddTaskClickListener implements View.OnClickListener {
	final TaskListFragment fragment;

	AddTaskClickListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		User user = this.fragment.mUserRepository.getUser();
		SharedList sharedList = this.fragment.sharedListSource.getSharedList();
		int taskCount = this.fragment.mTaskRepository
				.countCurrentTasks(
						sharedList.getSharedListId());
		// Reaching the user's task limit for this list opens a billing dialog, worded by whether
		// the list is shared, instead of the empty edit row.
		if (user.getMaxCurrentTasks() <= taskCount) {
			BillingFeatureDialog dialogFeature = new BillingFeatureDialog();
			if (sharedList.getIsShared()) {
				dialogFeature.setFeature(R.string.billing_feature_shared_tasks);
			} else {
				dialogFeature.setFeature(R.string.billing_feature_tasks);
			}
			dialogFeature.a(this.fragment.getActivity().e(), "billingDialogFragment");
		} else {
			this.fragment.showEditTaskRow("");
		}
	}
}
