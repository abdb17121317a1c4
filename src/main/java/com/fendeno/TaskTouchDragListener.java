/*
 * Moves an existing task by touch drag and saves its new place. onSwipeRelease picks up the row
 * under the touch, loads its SharedTask, and rebuilds the rows with convertTaskItemsRange plus a
 * locked placeholder. onItemSwipe moves that placeholder and works out its indent. onSwipeEnd
 * reads the level at the drop row, reparents the task and any children below, computes a new
 * position, and saves with update6 before refreshing the screen and sync. The three calls share
 * originPosition, touchPosition and draggedTask, so they must run in that order.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.helpers.DateUtils;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.TaskSwipeCallback;

import java.util.List;

class TaskTouchDragListener implements TaskSwipeCallback {

	final TaskListContentFragment fragment;
	
	/**
	 * originPosition is the pickup row and touchPosition the last hovered row; onSwipeEnd falls
	 * back to touchPosition when the drop is off every row.
	 */
	int originPosition;	
	int touchPosition;
	int dropPosition;
	
	/**
	 * Cleared at each pickup; onSwipeEnd treats null as nothing picked up and only refreshes.
	 */
	SharedTask draggedTask;
	
	TaskTouchDragListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
		this.originPosition = 0;
		this.touchPosition = 0;
		this.dropPosition = 0;
	}

	@Override
	public boolean onSwipeStart(int selectedX, int selectedY, View view) {
		return true;
	}


	@Override
	public void onSwipeRelease(int touchX, int touchY, View view) {
		draggedTask = null;
		// Get the position of the item being touched.
		int tempTouchPosition = fragment.taskListView.pointToPosition(touchX, touchY);
		// A release off any row returns here with draggedTask still null.
		if (tempTouchPosition == -1) return;

		// Hide the control buttons.
		fragment.mActivityHelper.onActivityStarted(fragment.getMainActivity());
		fragment.reloadNeeded = false;

		// Get list position and ui location 
		touchPosition = tempTouchPosition;
		originPosition = tempTouchPosition;
		int firstVisibleItem = fragment.taskListView.getFirstVisiblePosition();
		View v = fragment.taskListView.getChildAt(0);
		int top = 0;
		if (v != null) {
			top = v.getTop();
		}

		// Get the task that is being released.
		TreeNode originTaskItem = fragment.adapter.itemAt(tempTouchPosition);
		draggedTask = fragment.mTaskRepository.findById(originTaskItem.getPriority());

		// Re-convert the tasks for the dragged task.
		List<SharedTask> tasks = fragment.mTaskRepository.findByListId(fragment.taskListId);
		fragment.taskItems = fragment.mConverter.convertTaskItemsRange(tasks, draggedTask.getTaskId(), null);

		// Create the adapter
		fragment.adapter = new TaskListAdapter2<TreeNode>(fragment.getMainActivity(), fragment, R.layout.row_task, fragment.taskItems);
		fragment.pendingTask = new TreeNode();
		fragment.pendingTask.setLevel(draggedTask.getDepth());
		fragment.pendingTask.setLocked(true);
		fragment.adapter.insert(fragment.pendingTask, tempTouchPosition);

		fragment.taskListView.setAdapter(fragment.adapter);
		fragment.taskListView.invalidate();
		// Restoring the old first visible position and offset after the adapter swap keeps the
		// list from jumping.
		fragment.taskListView.setSelectionFromTop(firstVisibleItem, top);
	}

	@Override
	public void onItemSwipe(int touchX, int touchY) {
		int tempTouchPosition = fragment.taskListView.pointToPosition(touchX, touchY);
		if (tempTouchPosition == -1) {
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());
			return;
		} else if (fragment.adapter == null) {
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());
			return;
		}
		touchPosition = tempTouchPosition;

		// Remove the pending task
		if (fragment.pendingTask != null) {
			fragment.adapter.remove(fragment.pendingTask);
		}

		// Determine pending task level
		int currentLevel = (touchX - 200) / 50;
		// Each 50 px right of x = 200 adds one level, so x = 300 gives 2, and negative values are
		// raised to 0. Row 0 is always level 0.
		int level = 0;
		if (tempTouchPosition != 0) {
			level = currentLevel >= 0 ? currentLevel : 0;
			TreeNode previousItem = fragment.adapter.itemAt(tempTouchPosition - 1);
			// Unless isLeftEdgeReached, the computed level is dropped in favour of the row above's
			// level.
			level = fragment.taskListView.isLeftEdgeReached() ? level : previousItem.getLevel();
			// The level is kept at most one deeper than the row above and one shallower than the
			// row pushed down. For example, at the left edge with a computed 0, a row above at 1
			// and a row below at 3, it becomes 2.
			if (level > previousItem.getLevel()) {
				level = previousItem.getLevel() + 1;
			}
			if (fragment.adapter.getCount() > tempTouchPosition) {
				// There is a task previously at this position, use it indent.
				TreeNode currentItem = fragment.adapter.itemAt(tempTouchPosition);
				if (level < currentItem.getLevel()) {
					level = currentItem.getLevel() - 1;
				}
				// Away from the left edge, a deeper row below is joined at its own level.
				if (!fragment.taskListView.isLeftEdgeReached() && currentItem.getLevel() > previousItem.getLevel()) {
					level = currentItem.getLevel();
				}
				// A row above that reports isVisible overrides every earlier rule and sets its own
				// level.
				if (previousItem.isVisible()) {
					level = previousItem.getLevel();
				}
			}
		}
		fragment.pendingTask = new TreeNode();
		fragment.pendingTask.setLevel(level);
		fragment.pendingTask.setLocked(true);
		fragment.adapter.insert(fragment.pendingTask, tempTouchPosition);
	}

	@Override
	public void onSwipeEnd(int touchX, int touchY) {
		dropPosition = fragment.taskListView.pointToPosition(touchX, touchY);
		if (dropPosition == -1) {
			dropPosition = touchPosition;
		}
		// dropLevel comes from the adapter row at dropPosition, where onItemSwipe inserts the
		// placeholder at the hovered row.
		int dropLevel = fragment.adapter.itemAt(dropPosition).getLevel();
		// Dropping back on the starting row at the same depth saves nothing and only refreshes.
		if (draggedTask == null || (originPosition == dropPosition && draggedTask.getDepth() == dropLevel)) {
			// Show the control buttons and reload.
			fragment.postRefresh();
			fragment.reloadNeeded = true;
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());
			return;
		}

		long now = DateUtils.currentSecondUtc();

		if (draggedTask.getDepth() != dropLevel) {
			draggedTask.setDepth(dropLevel);
			if (fragment.mTaskRepository.getTaskPosition(draggedTask) > 0) {
				fragment.increaseChildDepth(draggedTask);
			}
		}

		// Determine if need to move children tasks
		if (dropPosition != 0 && fragment.adapter.getCount() > dropPosition + 1) {
			TreeNode taskItemBelow = fragment.adapter.itemAt(dropPosition + 1);
			// When the row just below the drop is exactly one level deeper, that task and the
			// tasks findNearbyByPosition returns for its parent and position are reparented under
			// draggedTask. They are also marked unsynchronized and stamped with now.
			if (taskItemBelow.getLevel() == dropLevel + 1) {
				SharedTask targetTask = fragment.mTaskRepository.findById(taskItemBelow.getPriority());
				// Take nearby tasks and update parent, is_synchronize, modification_date
				List<SharedTask> taskList2 = fragment.mTaskRepository.findNearbyByPosition(targetTask.getParent().getTaskId(), targetTask.getPosition());
				if (taskList2.size() > 0) {
					for (SharedTask task2 : taskList2) {
						task2.setParent(draggedTask);
						task2.setIsSynchronize(false);
						task2.setModificationDate(now);
						fragment.mTaskRepository.update6(task2);
					}
				}
				targetTask.setParent(draggedTask);
				targetTask.setIsSynchronize(false);
				targetTask.setModificationDate(now);
				fragment.mTaskRepository.update6(targetTask);
			}
		}

		// Determine next/previous task and parent task
		SharedTask prevTask = null;
		SharedTask nextTask = null;
		// At row 0, prevTask and nextTask stay null. Otherwise, a row above that is one level up
		// becomes both the parent and nextTask; if not, findAncestorAtDepth supplies nextTask and
		// its parent becomes the new parent.
		if (dropPosition != 0) {
			TreeNode previousItem = fragment.adapter.itemAt(dropPosition - 1);
			prevTask = fragment.mTaskRepository.findById(previousItem.getPriority());
			if (prevTask.getDepth() == dropLevel - 1) {
				nextTask = prevTask;
			} else {
				nextTask = fragment.findAncestorAtDepth(prevTask, dropLevel);
				prevTask = nextTask.getParent();
			}
		}

		// Compute the new position
		double position = fragment.computePosition(fragment.taskListId, prevTask, nextTask);

		// Update the task
		draggedTask.setParent(prevTask);
		// Every change in this move shares the one timestamp from currentSecondUtc, and
		// setIsSynchronize(false) marks the task for the next sync.
		draggedTask.setPosition(position);
		draggedTask.setPositionModificationDate(now);
		draggedTask.setModificationDate(now);
		draggedTask.setIsSynchronize(false);
		fragment.mTaskRepository.update6(draggedTask);

		// Only when there is a parent: a completed task goes through updateCompletedTask, and an
		// open one calls restoreTask on its parent.
		if (prevTask != null) {
			if (draggedTask.getIsCompleted()) {
				fragment.mTaskHelper.updateCompletedTask(draggedTask);
			} else {
				fragment.mTaskHelper.restoreTask(draggedTask.getParent());
			}
		}

		fragment.postRefresh();
		fragment.reloadNeeded = true;
		fragment.updateMenuForTasks();
		fragment.mWidgetHelper.hideProgress();
		MainActivity mainActivity = fragment.getMainActivity();
		Intent intent = new Intent();
		// This broadcast, the drawer refresh and enablePeriodicSync run only after a move is
		// saved; the no-change path above skips them.
		intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
		mainActivity.sendBroadcast(intent);
		mainActivity.refreshDrawerFragment();
		fragment.mSynchronizeHelper.enablePeriodicSync(mainActivity.getApplicationContext());
		fragment.mActivityHelper.onActivityStopped(mainActivity);
	}

}
