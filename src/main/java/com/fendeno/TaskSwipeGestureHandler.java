/*
 * On swipe start it records the row under the touch as selectedPosition and selectedTaskId and
 * turns reloads off; resetSwipe clears the id and turns reloads back on.
 */
package com.fendeno;

import android.view.View;
import android.widget.AdapterView;

import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskSwipeController;

/**
 * Swipe-to-complete. It remembers the swiped row, then completes it at once or asks first through
 * ConfirmDialogFragment.
 */
class TaskSwipeGestureHandler implements TaskSwipeController {

	final TaskListContentFragment fragment;

	/**
	 * Set by the last onSwipeBegin; isSwipeLocked reuses it, so it only names the right row after
	 * a successful onSwipeBegin.
	 */
	int position;

	TaskSwipeGestureHandler(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSwipeBegin(int startX, int startY, View view) {
		position = fragment.taskListView.pointToPosition(startX, startY);
		if (position != AdapterView.INVALID_POSITION) {
			TreeNode task = fragment.adapter.itemAt(position);
			if (task != null) {
				fragment.reloadNeeded = false;
				fragment.selectedPosition = position;
				fragment.selectedTaskId = task.getPriority();
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void resetSwipe() {
		fragment.selectedTaskId = null;
		fragment.reloadNeeded = true;
		fragment.taskListView.resetModes();
	}

	@Override
	public boolean isSwipeLocked() {
		// When the count for selectedTaskId with flag false is 0, the row is completed at once
		// through onSelected and true is returned. Otherwise ConfirmDialogFragment is shown with
		// the position and this fragment as target, and false is returned.
		int subTaskCount = fragment.mTaskRepository.countByListIdAndFlag(fragment.selectedTaskId, false);
		if (subTaskCount == 0) {
			fragment.onSelected(Integer.valueOf(position));
			return true;
		}
		ConfirmDialogFragment completeDialog = new ConfirmDialogFragment();
		completeDialog.setDefaultMessageId(Integer.valueOf(position));
		completeDialog.setTargetFragment(fragment, 0);
		completeDialog.show(fragment.getFragmentManager(), "completeDialogFragment");
		return false;
	}

}
