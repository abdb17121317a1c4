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

		// Enter is handled on key-up only, so one press is not processed twice, and it is consumed
		// whether or not text was entered.
		if (code == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

			// empty tasks should not be added
			if (this.fragment.newTaskEditText.getText().toString().length() > 0) {
				this.fragment.hideKeyboard();

				User user = this.fragment.mUserRepository.getUser();
				SharedList sharedList = this.fragment.sharedListSource.getSharedList();
				int taskCount = this.fragment.mTaskRepository
						.countCurrentTasks(
								sharedList.getSharedListId());
				// At or above the user's task limit the edit row closes and a billing dialog opens
				// instead, with feature text chosen by whether the list is shared.
				if (user.getMaxCurrentTasks() <= taskCount) {
					this.fragment.hideEditRow();
					BillingFeatureDialog dialogFeature = new BillingFeatureDialog();
					if (sharedList.getIsShared()) {
						dialogFeature.setFeature(R.string.billing_feature_shared_tasks);
					} else {
						dialogFeature.setFeature(R.string.billing_feature_tasks);
					}
					dialogFeature.a(this.fragment.getActivity().e(), "billingDialogFragment");
				} else {
					// Below the limit this listener only clears the field for the next entry and
					// restores the indent margin for nested rows.
					this.fragment.newTaskEditText.setText("");

					if (this.fragment.editDepth > 0) {
						this.fragment.updateIndentMargin();
					}
				}
			} else {
				this.fragment.hideEditRow();
			}
			return true;
		} else if (code == KeyEvent.KEYCODE_BACK) {
			this.fragment.hideKeyboard();
			this.fragment.hideEditRow();
			return true;
		}
		return false;
	}
}
