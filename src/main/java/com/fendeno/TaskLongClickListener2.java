/*
 * Starts dragging a task row on a long press, unless the current list has reached the user's task
 * limit. In that case it shows the billing dialog and consumes the press. Otherwise it turns off
 * reloads, shows the options row, starts a drag that carries the row view as local state, and
 * hides the row during the drag.
 */
package com.fendeno;

import android.content.ClipData;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.model.User;

final class TaskLongClickListener2 implements View.OnLongClickListener {

	final TaskListContentFragment fragment;

	TaskLongClickListener2(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View view) {
		User user = fragment.mUserRepository.getUser();
		int currentTasks = fragment.mTaskRepository.countByListId(fragment.taskListId);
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
			return true;
		}

		fragment.reloadNeeded = false;
		fragment.taskListView.showOptionsRow();

		fragment.mActivityHelper.onActivityResumed(fragment.getMainActivity());

		// The clip data is empty text; the dragged row is carried as the local-state argument of
		// startDrag.
		ClipData shadowData = ClipData.newPlainText("", "");
		view.startDrag(shadowData, new View.DragShadowBuilder(view), view, 0);
		view.setVisibility(View.GONE);
		return false;
	}

}
