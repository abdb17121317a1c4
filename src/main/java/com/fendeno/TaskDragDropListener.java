/*
 * Reorders an existing task by dragging it within the dates list. onSwipeStart loads the task
 * behind the touched row. onSwipeRelease rebuilds the rows without it and puts a locked
 * placeholder in its slot, and onItemSwipe moves the placeholder under the pointer. onSwipeEnd
 * turns the final slot into a due date and sort value, saves the task and refreshes the list,
 * drawer and sync. The methods share the fragment's rows, datesAdapter, pendingRow and
 * shouldRefresh, and rely on being called in that order.
 */
package com.fendeno;

import android.view.View;
import android.widget.AdapterView;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.TaskSwipeCallback;

import java.util.Iterator;

class TaskDragDropListener implements TaskSwipeCallback {

    final DatesContentFragment fragment;
	SharedTask draggedTask;
	/**
	 * Set on release to the release position; onSwipeEnd treats an equal drop position as no move.
	 */
	int dragStartPosition;
	int dropPosition;
	/**
	 * Last valid hovered position, used when the end point lies outside every row.
	 */
	int lastPosition;

	TaskDragDropListener(final DatesContentFragment fragment) {
		super();
		this.fragment = fragment;
		dragStartPosition = 0;
		dropPosition = 0;
		lastPosition = 0;
	}

	@Override
	public boolean onSwipeStart(final int x, final int y, final View view) {
		int currentPosition = fragment.taskList.pointToPosition(x, y);
		boolean result = false;
		if (currentPosition != AdapterView.INVALID_POSITION) {
			TreeNode node = (TreeNode) fragment.datesAdapter.itemAt(currentPosition);
			// Only top-level rows with a nonzero priority can be dragged; that priority is the id
			// passed to findById.
			if (node.getLevel() > 0 || node.getPriority() == 0) { return false; }

			draggedTask = fragment.mTaskRepository.findById(node.getPriority());
			result = true;
		}
		return result;
	}

	@Override
	public void onSwipeRelease(final int x, final int y, final View view) {
		int position = fragment.taskList.pointToPosition(x, y);
		if (position != AdapterView.INVALID_POSITION) {

			fragment.mActivityHelper.onActivityStarted(fragment.getMainActivity());

			// Refreshes are held off until onSwipeEnd sets shouldRefresh back to true.
			fragment.shouldRefresh = false;
			Integer draggedTaskId = 0;
			Iterator<TreeNode> itr = null;
			lastPosition = position;
			dragStartPosition = position;
			// The first visible index and its top offset are captured so setSelectionFromTop can
			// restore the scroll after the adapter is replaced.
			int firstVisible = fragment.taskList.getFirstVisiblePosition();
			View firstVisibleView = fragment.taskList.getChildAt(0);
			int offSet = firstVisibleView == null ? 0 : firstVisibleView.getTop();

			fragment.rows = fragment.buildRows(true);
			itr = fragment.rows.iterator();
			int index = 0;
			// Finds the dragged task's row by matching priority to the task id: with priorities
			// [0, 7, 9] and id 9 the index is 2. draggedTask must already have been set by
			// onSwipeStart.
			while (true) {
				// Task not found: fall back to the touched position.
				if (!itr.hasNext()) {
					index = position;
					break;
				}
				if (itr.next().getPriority() == draggedTask.getTaskId()) {
					break;
				}
				index++;
			}

			draggedTaskId = index;
			fragment.rows.remove(index); // Remove task from listview.
			fragment.datesAdapter = new TaskListAdapter2<TreeNode>(fragment.getMainActivity(), fragment,
					R.layout.row_task, fragment.rows);

			fragment.pendingRow = new TreeNode();
			fragment.pendingRow.setLevel(0);
			fragment.pendingRow.setLocked(true);
			// The placeholder takes the removed row's index, so the list length is unchanged and
			// the gap stays where the task was.
			fragment.datesAdapter.insert(fragment.pendingRow, draggedTaskId); // Insert
																				// at
																				// pointed
																				// position.
			fragment.taskList.setAdapter(fragment.datesAdapter);

			fragment.taskList.invalidate();
			fragment.taskList.setSelectionFromTop(firstVisible, offSet);
		}
	}

	/**
	 * Swipe drag event. Move item to touched position.
	 */
	@Override
	public void onItemSwipe(final int x, final int y) {
		int position = fragment.taskList.pointToPosition(x, y);
		// When over lower part of list.
		if (position == AdapterView.INVALID_POSITION) {
			// Over empty space below the rows, with no adapter, or on a leading priority-0 row of
			// a WEEK or TODAY list, the placeholder stays where it is.
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());
			
		} else if (fragment.datesAdapter == null) {
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());
			
		} else if (position == 0 && fragment.datesAdapter.itemAt(position).getPriority() == 0
				&& (fragment.datesListType == DatesListType.WEEK || fragment.datesListType == DatesListType.TODAY)) {
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());

		} else {
			lastPosition = position;
			// Remove pending task row.
			if (fragment.pendingRow != null) {
				// The old placeholder is removed before the new one is inserted, so only one is
				// ever in the adapter.
				fragment.datesAdapter.remove(fragment.pendingRow);
			}
			fragment.pendingRow = new TreeNode();
			fragment.pendingRow.setLocked(true);
			fragment.datesAdapter.insert(fragment.pendingRow, position);
		}
	}

	@Override
	public void onSwipeEnd(final int x, final int y) {

        double posInDatesList;
		int position = fragment.taskList.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION) {
			// An end point outside the rows falls back to the last hovered position.
			position = lastPosition;
		}
		dropPosition = position;

		// With no task or no change of position, the list is only refreshed and activity tracking
		// stopped; nothing is saved.
		if (draggedTask == null || dragStartPosition == dropPosition) {
			// nothing to do return doing load rows only.
			fragment.postRefresh();
			fragment.shouldRefresh = true;
			fragment.mActivityHelper.onActivityStopped(fragment.getMainActivity());
			return;
		}

		long modDate = DateUtils.currentSecondUtc();

		// In the TOMORROW list the due date is left unchanged and only the sort value is
		// recomputed, treating the row above as a task row whatever its priority.
		if (fragment.datesListType == DatesListType.TOMORROW) {
			if (dropPosition != 0) {
				// Get task under mouse pointer.
				TreeNode itemUnder = fragment.datesAdapter.itemAt(dropPosition - 1);

				Long stopDate = DateUtils.addDaysUtc(itemUnder.getTimestamp(), 1);
				posInDatesList = fragment.mTaskRepository.sumAmountInRange(itemUnder.getTimestamp(), stopDate, itemUnder.getLongitude());
				
				if (posInDatesList != 0) {
					// The new value lies a quarter of the way from the row above toward the range
					// sum: longitude 100 and sum 140 give 110 plus the completion rate.
					posInDatesList = itemUnder.getLongitude() + (posInDatesList - itemUnder.getLongitude()) / 4
							+ fragment.mTaskHelper.getCompletionRate();
				} else {
					posInDatesList = itemUnder.getLongitude() + 10 + fragment.mTaskHelper.getCompletionRate();
				}
			} else {
				posInDatesList = fragment.mTaskRepository.sumDurationByList(fragment.startDate) - 10
						+ fragment.mTaskHelper.getCompletionRate();
			}
		} else {
			// Set due date depending of location in list.
			if (dropPosition != 0) {
				TreeNode itemUnder = fragment.datesAdapter.itemAt(dropPosition - 1);
				// Other lists move the task to the day of the row above, so dropping under another
				// date changes its due date.
				draggedTask.setDueDate(itemUnder.getTimestamp());
				if (itemUnder.getPriority() == 0) {
					// Under a priority-0 row the task goes 10 below that day's duration sum, plus
					// the completion rate.
					posInDatesList = fragment.mTaskRepository.sumDurationByList(itemUnder.getTimestamp()) - 10
							+ fragment.mTaskHelper.getCompletionRate();
				} else {
					Long stopDate = DateUtils.addDaysUtc(itemUnder.getTimestamp(), 1);
					posInDatesList = fragment.mTaskRepository.sumAmountInRange(itemUnder.getTimestamp(), stopDate, itemUnder.getLongitude());
					if (posInDatesList != 0) {
						posInDatesList = itemUnder.getLongitude() + (posInDatesList - itemUnder.getLongitude()) / 4
								+ fragment.mTaskHelper.getCompletionRate();
					} else {
						posInDatesList = itemUnder.getLongitude() + 10 + fragment.mTaskHelper.getCompletionRate();
					}
				}
			} else {
				// At the top of the list the start date's sum is used, and the due date is not
				// changed here.
				posInDatesList = fragment.mTaskRepository.sumDurationByList(fragment.startDate) - 10
						+ fragment.mTaskHelper.getCompletionRate();
			}
		}

		// Update task in db if it has been moved ..
		draggedTask.setPositionInDateList(posInDatesList);
		// The task is saved with the current UTC second as its modification date and its
		// synchronize flag cleared.
		draggedTask.setPersonalValuesModificationDate(modDate);
		draggedTask.setIsSynchronize(false);
		fragment.mTaskRepository.update6(draggedTask);
		
		// Refresh list.
		fragment.postRefresh();
		fragment.shouldRefresh = true;

		// Update widgets in case position changed.
		fragment.mWidgetHelper.hideProgress();
		// Refresh list of dates.
		MainActivity activity = fragment.getMainActivity();
		activity.refreshDrawerFragment();

		fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext()); // Refresh sync.
		fragment.mActivityHelper.onActivityStopped(activity);
	}
}
