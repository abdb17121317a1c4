/*
 * Drag listener for the task list that previews where a dragged new task will land and opens the
 * add panel on drop. While the drag moves, it keeps a locked placeholder TreeNode, pendingTask, at
 * the row under the finger. The placeholder's indent comes from the horizontal position, limited
 * by the neighbouring rows. On drop, it splits the reloaded rows at the last hovered row: visible
 * rows above go into tempAdapter, and the rest fill a new main adapter. This is the same split
 * that RowEditListener sets up for editing.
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
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.TaskCustomListView;

import java.util.List;

class TaskCustomDragListener implements View.OnDragListener {

	final TaskListContentFragment fragment;

	/**
	 * Only ACTION_DRAG_LOCATION sets targetPosition, and the drop reuses it, so the split point is
	 * the last hovered row rather than the drop point.
	 */
	int targetPosition;
	TaskCustomListView listView;
	float touchX;
	float touchY;
	int pointPosition;
	int lastVisiblePosition;

	TaskCustomDragListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
		this.pointPosition = 0;
	}

	@Override
	public boolean onDrag(View view, DragEvent event) {
		switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				fragment.taskListView.showOptionsRow();
				fragment.removeHighlight();
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				touchX = event.getX();
				touchY = event.getY();
				listView = (TaskCustomListView) view;
				lastVisiblePosition = listView.getLastVisiblePosition();
				pointPosition = listView.pointToPosition((int) touchX, (int) touchY);
				// When no row is under the finger, the placeholder goes to position 0 in an empty
				// list, or to the last visible row otherwise.
				pointPosition = pointPosition == AdapterView.INVALID_POSITION ? fragment.taskListView.getCount() == 0 ? 0 : lastVisiblePosition : pointPosition;
				targetPosition = pointPosition;

				// Remove the pending list item
				if (fragment.pendingTask != null) {
					// Removing the previous placeholder first keeps it from being left behind when
					// the new one is inserted.
					fragment.adapter.remove(fragment.pendingTask);
				}

				// Determine the indent level
				fragment.indentLevel = (int) (touchX - 200) / 50;
				// The indent line above adds one level for each 50 px right of x = 200. For
				// example, x = 330 gives 130 / 50 = 2, while below x = 200 the result is 0 or
				// negative and is raised to 0. Row 0 is forced to level 0.
				if (pointPosition == 0) {
					fragment.indentLevel = 0;
				} else {
					if (fragment.indentLevel < 0) {
						fragment.indentLevel = 0;
					}

					// Get the previous item
					TreeNode taskItem1 = fragment.adapter.itemAt(pointPosition - 1);
					// If the row above is missing, the event ends here with the old placeholder
					// removed and no new one inserted.
					if (taskItem1 == null)
						break;
					int prevLevel = taskItem1.getLevel();

					// Do not allow indents off beyond the previous task.
					if (fragment.indentLevel > prevLevel) {
						// A row may be at most one level deeper than the row above it: with
						// prevLevel 1, a computed level of 4 becomes 2.
						fragment.indentLevel = prevLevel + 1;
					}

					// Get next item, if it exists
					if (fragment.adapter.getCount() > pointPosition) {
						// There is a task previously at this position, use it indent.
						TreeNode taskItem2 = fragment.adapter.itemAt(pointPosition);
						int nextLevel = taskItem2.getLevel();
						if (fragment.indentLevel < nextLevel) {
							// It may also be at most one level shallower than the row it pushes
							// down: with nextLevel 3, level 0 becomes 2.
							fragment.indentLevel = nextLevel - 1;
						}
						if (taskItem1.isVisible()) {
							// When the row above reports isVisible, its level overrides both
							// limits.
							fragment.indentLevel = prevLevel;
						}
					}
				}

				// Create the pending task here.
				fragment.pendingTask = new TreeNode();
				fragment.pendingTask.setLevel(fragment.indentLevel);
				fragment.pendingTask.setLocked(true);
				fragment.adapter.insert(fragment.pendingTask, targetPosition);
				break;
			case DragEvent.ACTION_DROP:
				touchX = event.getX();
				touchY = event.getY();
				listView = (TaskCustomListView) view;
				lastVisiblePosition = listView.getLastVisiblePosition();
				pointPosition = listView.pointToPosition((int) touchX, (int) touchY);
				// A drop outside any row cancels: the add button and drawer are restored, and the
				// add panel is not opened.
				if (pointPosition == AdapterView.INVALID_POSITION) { // Not dropped on a task item, cancel
					fragment.addTaskButton.setVisibility(View.VISIBLE);
					fragment.getMainActivity().unlockDrawer();
					fragment.removeHighlight();
					break;
				}
				fragment.getMainActivity().lockDrawer();
				int firstVisibleItem = fragment.taskListView.getFirstVisiblePosition();
				Animation fadeIn = AnimationUtils.loadAnimation(fragment.getMainActivity(), R.anim.fade_in);
				fragment.newTaskLayout.setVisibility(View.VISIBLE);
				fragment.newTaskLayout.startAnimation(fadeIn);
				fragment.newTaskEditText.startAnimation(fadeIn);
				fragment.newTaskEditText.setSelected(true);
				fragment.newTaskEditText.requestFocus();
				fragment.updateIndentMargin();
				fragment.inputMethodManager = (InputMethodManager) fragment.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				fragment.inputMethodManager.showSoftInput(fragment.newTaskEditText, InputMethodManager.SHOW_FORCED);
				fragment.showEditMenu();
				fragment.addTaskButton.setVisibility(View.GONE);

				List<SharedTask> tasks = fragment.mTaskRepository.findByListId(fragment.taskListId);
				fragment.taskItems = fragment.mConverter.convertTasksToDateRows(tasks);

				List<TreeNode> list1 = fragment.taskItems.subList(0, targetPosition);
				List<TreeNode> list2 = fragment.taskItems.subList(targetPosition, fragment.taskItems.size());

				// Uses the same window as RowEditListener: the copied rows start at the first
				// visible row or two rows above the drop row, whichever is later, and
				// overflowCount is one less.
				if (pointPosition - 2 > firstVisibleItem) {
					firstVisibleItem = pointPosition - 2;
					fragment.overflowCount = firstVisibleItem - 1;
				} else {
					fragment.overflowCount = firstVisibleItem - 1;
				}
				fragment.tempAdapter.addAll(list1.subList(firstVisibleItem, list1.size()));

				fragment.adapter = new TaskListAdapter2<TreeNode>(fragment.getMainActivity(), fragment, R.layout.row_task, list2);
				fragment.taskListView.setAdapter(fragment.adapter);
				fragment.taskListView.invalidate();
				fragment.taskListView.setAddEditMode(true);
				fragment.tempListView.setAddEditMode(true);
				fragment.emptyView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		// Returning true for every event, ACTION_DRAG_STARTED included, keeps this view receiving
		// the rest of the drag.
		return true;
	}

}
