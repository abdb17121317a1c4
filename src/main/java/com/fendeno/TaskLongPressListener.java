/*
 * Controls swipes on task rows. onSwipeBegin records the row under the point as editPosition and
 * its id as selectedTaskId. isSwipeLocked then calls onSelected directly when countByListIdAndFlag
 * for that task returns 0, and otherwise shows a confirm dialog. resetSwipe clears the selection
 * and sets needsRefresh again.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskSwipeController;

class TaskLongPressListener implements TaskSwipeController {
	final TaskListFragment fragment;
	int selectedPosition;

	TaskLongPressListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSwipeBegin(int x, int y, View view) {
		boolean taskCheck = false;

		// A point over no row, or over a row with no node, leaves the fragment untouched and
		// returns false.
		selectedPosition = this.fragment.mainList.pointToPosition(x, y);

		if (selectedPosition != -1) {
			TreeNode item = this.fragment.mainAdapter.itemAt(selectedPosition);

			if (item != null) {
				this.fragment.needsRefresh = false;

				this.fragment.editPosition = selectedPosition;
				this.fragment.selectedTaskId = item.getPriority();

				taskCheck = true;
			}
		}
		return taskCheck;
	}

	@Override
	public void resetSwipe() {
		this.fragment.selectedTaskId = null;
		this.fragment.needsRefresh = true;
		this.fragment.mainList.resetModes();
	}

	@Override
	public boolean isSwipeLocked() {
		boolean lock = false;

		int count = this.fragment.mTaskRepository
				.countByListIdAndFlag(this.fragment.selectedTaskId, false);
		if (count == 0) {
			// no sub-tasks
			this.fragment.onSelected(selectedPosition);
			lock = true;
		} else {
			// show confirm dialog
			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setDefaultMessageId(selectedPosition);
			dialog.setTargetFragment(this.fragment, 0);
			dialog.show(this.fragment.getFragmentManager(), "completeDialogFragment");
		}

		return lock;
	}
}
