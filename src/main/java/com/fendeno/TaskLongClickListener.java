/*
 * Starts dragging a task row on long click, unless the list has reached the user's task limit, in
 * which case a billing dialog is shown instead. The drag carries empty plain-text clip data and
 * uses the view as both its shadow and its local state. The row is hidden while it is dragged.
 */
package com.fendeno;

import android.content.ClipData;
import android.view.View;

import com.valrovel.model.SharedList;
import com.valrovel.model.User;

final class TaskLongClickListener implements View.OnLongClickListener {
	final TaskListFragment fragment;

	TaskLongClickListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View view) {
		boolean longClicked = false;
		User user = this.fragment.mUserRepository.getUser();
		SharedList sharedList = this.fragment.parentTask.getSharedList();
		int taskCount = this.fragment.mTaskRepository
				.countByListId(
						sharedList.getSharedListId());
		// At or over the limit the click is reported as handled; on the drag path false is
		// returned.
		if (user.getMaxCurrentTasks() <= taskCount) {
			BillingFeatureDialog dialogFeature = new BillingFeatureDialog();
			if (sharedList.getIsShared()) {
				dialogFeature.setMessageResId2(R.string.billing_feature_shared_tasks);
			} else {
				dialogFeature.setMessageResId2(R.string.billing_feature_tasks);
			}
			dialogFeature.show(this.fragment.getActivity().getSupportFragmentManager(), "billingDialogFragment");
			longClicked = true;
		} else {
			this.fragment.needsRefresh = false;

			// show reordering view
			this.fragment.mainList.showOptionsRow();

			this.fragment.mActivityHelper.onActivityResumed(this.fragment.getActivity());

			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);

			view.startDrag(
					data, //data to be dragged
					shadow, //drag shadow builder
					view, //local data about the drag and drop operation
					0 //no needed flags
					);

			// The row is hidden after startDrag, leaving the drag shadow as its only image.
			view.setVisibility(View.GONE);
		}
		return longClicked;
	}

}
