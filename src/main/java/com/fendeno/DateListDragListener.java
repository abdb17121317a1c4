/*
 * Drives dropping a new task into the dates list. On drag start it shows the options row and
 * clears any pending row. While the pointer moves, it keeps a locked placeholder TreeNode
 * (fragment.pendingRow) at the hovered index. On drop it derives a due date and sort value from
 * the row above that index, then splits the list so the add-task editor sits at the drop point.
 * dropIndex is written by location events and read on drop, and all other state is in fields of
 * the shared fragment.
 */
package com.fendeno;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskDatesCustomListView;

import java.util.List;

class DateListDragListener implements View.OnDragListener {

	final DatesContentFragment fragment;
	float touchX;
	float touchY;
	int lastVisiblePosition;
	TaskDatesCustomListView listView;
	/**
	 * List index under the pointer; during location events INVALID_POSITION becomes 0 for an empty
	 * list, or otherwise the last visible row.
	 */
	int hoverPosition;
	/**
	 * Index where the placeholder was last inserted; the drop splits the rebuilt rows at this
	 * index.
	 */
	int dropIndex;

	DateListDragListener(final DatesContentFragment fragment) {
		super();
		this.fragment = fragment;
		hoverPosition = 0;
	}

	@Override
	public boolean onDrag(final View v, final DragEvent event) {
		int action = event.getAction();

		switch (action) {
		case DragEvent.ACTION_DRAG_STARTED: {
			fragment.taskList.showOptionsRow();
			fragment.removePendingRow();
			break;
		}

		case DragEvent.ACTION_DRAG_LOCATION: {
			// Move pending row to hovered position.
			touchX = event.getX();
			touchY = event.getY();
			listView = (TaskDatesCustomListView) v;
			lastVisiblePosition = listView.getLastVisiblePosition();
			hoverPosition = listView.pointToPosition((int) touchX, (int) touchY);

			if (hoverPosition == AdapterView.INVALID_POSITION) {
				// Over less than one task.
				if (fragment.taskList.getCount() == 0) {
					hoverPosition = 0;
				} else {
					hoverPosition = lastVisiblePosition;
				}
			}

			// In WEEK and TODAY lists a leading priority-0 row is never preceded by the
			// placeholder, so hovering it leaves the placeholder and dropIndex where they were.
			if (hoverPosition == 0 && !fragment.datesAdapter.isEmpty()
					&& fragment.datesAdapter.itemAt(hoverPosition).getPriority() == 0
					&& (fragment.datesListType == DatesListType.WEEK || fragment.datesListType == DatesListType.TODAY)) {
				// Nothing to insert above the first row.
				break;
			}

			dropIndex = hoverPosition;

			// Remove pending task row.
			if (fragment.pendingRow != null) {
				// Removing before re-inserting keeps a single placeholder in the adapter as the
				// pointer moves.
				fragment.datesAdapter.remove(fragment.pendingRow);
			}
			fragment.pendingRow = new TreeNode();
			fragment.pendingRow.setLocked(true);
			fragment.datesAdapter.insert(fragment.pendingRow, dropIndex);
			
			break;
		}
		
		case DragEvent.ACTION_DROP: {

			// get drag position
			touchX = event.getX();
			touchY = event.getY();
			listView = (TaskDatesCustomListView) v;
			lastVisiblePosition = listView.getLastVisiblePosition();
			hoverPosition = listView.pointToPosition((int) touchX, (int) touchY);

			// A drop outside every row restores the floating button and drawer and discards the
			// placeholder without opening the editor.
			if (hoverPosition == AdapterView.INVALID_POSITION) {
				fragment.addTaskButton.setVisibility(View.VISIBLE); // force
																		// add
																		// floating
																		// button
																		// show.
				
				fragment.getMainActivity().unlockDrawer();
				fragment.removePendingRow();
				return true; // Can not get add position
			}
			
			fragment.getMainActivity().lockDrawer(); // locks drawer.
			
			// Set insert date position depending of location in list.
			if (hoverPosition == 0) {
				// Pointer over first row of list.
				fragment.defaultDueDate = fragment.startDate;
				// On the first row the list start date is used, and the task goes 10 below the
				// repository sum for that date, plus the completion rate; a sum of 50 gives 40
				// plus the rate.
				double position = fragment.mTaskRepository.sumDurationByList(fragment.startDate);
				fragment.insertPosition = position - 10 + fragment.mTaskHelper.getCompletionRate();
				
			} else {
				// Get task over pointer.
				TreeNode itemUnder = fragment.datesAdapter.itemAt(hoverPosition - 1);
				// The row just above the pointed index supplies the due date and the base for the
				// sort value.
				fragment.defaultDueDate = itemUnder.getTimestamp();
				if (itemUnder.getPriority() == 0) {
					double position = fragment.mTaskRepository.sumDurationByList(itemUnder.getTimestamp());
					fragment.insertPosition = position - 10 + fragment.mTaskHelper.getCompletionRate();
				} else {
					Long stopDate = DateUtils.addDaysUtc(itemUnder.getTimestamp(), 1);
					// Under a task row the value lands a quarter of the way from that row's
					// longitude toward its day's range sum: longitude 100 and sum 140 give 110
					// plus the completion rate, and a zero sum gives longitude plus 10.
					double position = fragment.mTaskRepository.sumAmountInRange(itemUnder.getTimestamp(), stopDate, itemUnder.getLongitude());
					
					if (position != 0) {
						fragment.insertPosition = itemUnder.getLongitude() + (position - itemUnder.getLongitude()) / 4 + fragment.mTaskHelper.getCompletionRate();
					} else {
						fragment.insertPosition = itemUnder.getLongitude() + 10 + fragment.mTaskHelper.getCompletionRate();
					}
				}
			}

			
			// Read before the adapter is swapped so the visible window can be kept in place.
			int firstVisible = fragment.taskList.getFirstVisiblePosition();

			Animation myFadeInAnimation = AnimationUtils.loadAnimation(fragment.getMainActivity(), R.anim.fade_in);
			fragment.addTaskLayout.setVisibility(View.VISIBLE); // Show
																		// new
																		// task
																		// layout
			
			fragment.addTaskLayout.startAnimation(myFadeInAnimation); // start
																				// fade-in
																				// new
																				// task
																				// layout
			
			fragment.newTaskEditText.startAnimation(myFadeInAnimation); // start
																				// name
			fragment.newTaskEditText.setSelected(true);
			fragment.newTaskEditText.requestFocus();
			fragment.setNewTaskLayoutParams();
			fragment.inputMethodManager = (InputMethodManager) fragment.getMainActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			
			fragment.inputMethodManager.showSoftInput(fragment.newTaskEditText,
					InputMethodManager.SHOW_FORCED);
			
			fragment.showTaskDoneOnly();
			fragment.addTaskButton.setVisibility(View.GONE);
					
			// Build rows.
			List<TreeNode> nodes = null;
			// nodes and nodes2 are subList views over the same rebuilt rows, split at dropIndex,
			// so rows must not be structurally changed while they are in use.
			fragment.rows = fragment.buildRows(true);
			nodes = fragment.rows.subList(0, dropIndex);
			List<TreeNode> nodes2 = fragment.rows.subList(dropIndex, fragment.rows.size());

			// View position when add adapters (this is ensure insert position stayed still).
			if (hoverPosition - 2 > firstVisible) {
				// removedCount is always one less than the first row copied into tempAdapter; with
				// hoverPosition 10 and firstVisible 3, copying starts at 8 and removedCount is 7.
				firstVisible = hoverPosition - 2;
				fragment.removedCount = firstVisible - 1;
			} else {
				fragment.removedCount = firstVisible - 1;
			}
			
			// Add task above insert row in temporary adapter.
			fragment.tempAdapter.addAll(nodes.subList(firstVisible, nodes.size()));
			// Set datesAdapter to all task below insert item.
			fragment.datesAdapter = new TaskListAdapter2<TreeNode>(fragment.getMainActivity(), fragment,
					R.layout.row_task, nodes2);

			// From here taskList shows only the rows from dropIndex on, while tempTaskList holds
			// the rows above, so the editor appears between them.
			fragment.taskList.setAdapter(fragment.datesAdapter);
			
			fragment.taskList.invalidate();
			
			fragment.taskList.setAddEditMode(true);
			fragment.tempTaskList.setAddEditMode(true);
			
			fragment.emptyView.setVisibility(View.GONE);
			
			break;
		}

		default:
			break;
		}
		return true;
	}
}
