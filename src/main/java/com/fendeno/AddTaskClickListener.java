package com.fendeno;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valrovel.model.User;

final class AddTaskClickListener implements View.OnClickListener {
	
	final DatesContentFragment fragment;

	AddTaskClickListener(final DatesContentFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		// Find if maximum task number reached.
		int listId = fragment.mTaskListRepository.findLatest().getSharedListId();
		User user = fragment.mUserRepository.getUser();
		// The limit is reached when the count equals the maximum, e.g. a maximum of 10 with 10
		// current tasks opens the billing dialog.
		int userTasksCount = fragment.mTaskRepository.countByListId(listId);
		// Check if user has open task allowed.
		if (user.getMaxCurrentTasks() <= userTasksCount) {
			// Show billing dialog.
			// Create and show the dialog.
			BillingFeatureDialog billingFragment = new BillingFeatureDialog();
			billingFragment.setMessageResId2(R.string.billing_feature_tasks);
			FragmentManager ft = fragment.getActivity().getSupportFragmentManager();
			// Display as a dialog.
			billingFragment.show(ft, "billingDialogFragment");
			return;
		}
		// Opens the new-task row with an empty name.
		fragment.showNewTaskInput("");
	}
}
