/*
 * Handles the swipe-to-complete gesture on the dates list. onSwipeBegin resolves the touched row
 * into fragment.selectedTask and sets the list's swipe offset and check state. isSwipeLocked then
 * either completes that task at once or asks for confirmation. Because isSwipeLocked reads
 * selectedTask, it relies on an earlier onSwipeBegin that returned true.
 */
package com.fendeno;

import android.view.View;
import android.widget.AdapterView;

import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskSwipeController;

/**
 * Detect task complete gesture.
 */
class TaskCompleteGestureListener implements TaskSwipeController {
	
	final DatesContentFragment fragment;
	int touchedPosition;

	TaskCompleteGestureListener(final DatesContentFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onSwipeBegin(final int x, final int y, final View view) {
		// Get touched position.//
		touchedPosition = fragment.taskList.pointToPosition(x, y);
		if (touchedPosition != AdapterView.INVALID_POSITION) {
			fragment.shouldRefresh = false;
			fragment.editPosition = touchedPosition;

			TreeNode node = fragment.datesAdapter.itemAt(touchedPosition);
			// Priority-0 rows have no task to load, so they refuse the swipe.
			if (node.getPriority() == 0) { return false; }
			fragment.selectedTask = fragment.mTaskRepository.findById(((TreeNode)node).getPriority());
			// The offset grows with task depth: depth 2 gives 100.
			fragment.taskList.setOffsetX(fragment.selectedTask.getDepth() * 50);
			fragment.taskList.setIsChecked(fragment.selectedTask.getIsCompleted());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void resetSwipe() {
		fragment.shouldRefresh = true;
		fragment.postRefresh();
	}

	@Override
	public boolean isSwipeLocked() {
		if (fragment.mTaskRepository.countByListIdAndFlag(fragment.selectedTask.getTaskId(), false) == 0) {
			
			fragment.onSelected(fragment.selectedTask.getTaskId());
			return true;
			
		} else {
			// Open dialog to ask about subtask completion.
			ConfirmDialogFragment cdialog = new ConfirmDialogFragment();
			cdialog.setMessageId(fragment.selectedTask.getTaskId());
			cdialog.setTargetFragment(fragment, 0);
			cdialog.show(fragment.getFragmentManager(), "completeDialogFragment");
		}
		return false;
	}
}
