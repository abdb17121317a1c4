/*
 * Lets a new task be dragged into place in the fragment's list and then typed inline. While the
 * drag moves, a locked placeholder TreeNode in pendingItem is reinserted at the row under the
 * pointer, with an indent level taken from x and the neighbouring rows. On drop the rebuilt tree
 * is split at hoverPosition between tempAdapter and a new main adapter, and the new-task input
 * gets focus and the keyboard.
 */
package com.fendeno;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.TaskCustomListView;

import java.util.List;

class TaskDragEventListener implements View.OnDragListener {
	final TaskListFragment fragment;
	float dragX;
	float dragY;
	TaskCustomListView listView;
	int lastVisiblePosition;
	int dropPosition = 0;
	int hoverPosition;

	TaskDragEventListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			this.fragment.mainList.showOptionsRow();
			this.fragment.reloadTasks();
			break;

		case DragEvent.ACTION_DRAG_LOCATION:
			dragX = event.getX();
			dragY = event.getY();

			listView = (TaskCustomListView) v;
			lastVisiblePosition = listView.getLastVisiblePosition();

			dropPosition = listView.pointToPosition(
					(int) dragX, (int) dragY);

			// -1 when the drag shadow is not above any row
			if (dropPosition == -1) {
				// With an empty list the placeholder goes at row 0; otherwise a pointer below the
				// rows puts it at the last visible position.
				if (this.fragment.mainList.getCount() == 0) {
					dropPosition = 0;
				} else {
					dropPosition = lastVisiblePosition;
				}
			}

			hoverPosition = dropPosition;

			// Only one placeholder exists at a time, so the previous one is removed before the new
			// one is inserted.
			if (this.fragment.pendingItem != null) {
				this.fragment.mainAdapter.remove(this.fragment.pendingItem);
			}

			// Each 50 pixels right of x 200 adds one level, e.g. x 320 gives 120 / 50 = 2;
			// negative results are clamped below.
			this.fragment.indentLevel = (int) (dragX - 200) / 50;

			if (dropPosition == 0) {
				this.fragment.indentLevel = 0;
			} else {

				// level cannot be less than zero
				if (this.fragment.indentLevel < 0) {
					this.fragment.indentLevel = 0;
				}

				TreeNode upTask = this.fragment.mainAdapter
						.itemAt(dropPosition - 1);

				// This break leaves the switch with the old placeholder already removed and no new
				// one inserted.
				if (upTask == null) {
					break;
				}

				// The placeholder may be at most one level deeper than the row above, e.g. a row
				// above at level 1 caps it at 2.
				if (this.fragment.indentLevel > upTask.getLevel()) {
					this.fragment.indentLevel = upTask.getLevel() + 1;
				}

				if (this.fragment.mainAdapter.getCount() > dropPosition) {
					TreeNode downTask = this.fragment.mainAdapter
							.itemAt(dropPosition);

					// level cannot be lower than the level of the task below, i.e.
					// one less
					if (this.fragment.indentLevel < downTask.getLevel()) {
						this.fragment.indentLevel = downTask.getLevel() - 1;
					}

					// A visible row above overrides both limits and gives the placeholder that
					// row's level.
					if (upTask.isVisible()) {
						this.fragment.indentLevel = upTask.getLevel();
					}
				}
			}

			this.fragment.pendingItem = new TreeNode();
			this.fragment.pendingItem.setLevel(this.fragment.indentLevel);
			this.fragment.pendingItem.setLocked(true);
			this.fragment.mainAdapter.insert(this.fragment.pendingItem, hoverPosition);

			break;

		case DragEvent.ACTION_DROP:
			dragX = event.getX();
			dragY = event.getY();

			listView = (TaskCustomListView) v;
			lastVisiblePosition = listView.getLastVisiblePosition();

			dropPosition = listView.pointToPosition(
					(int) dragX, (int) dragY);

			// dropped outside of any row
			if (dropPosition == -1) {
				this.fragment.addTaskButton.setVisibility(View.VISIBLE);
				this.fragment.reloadTasks();

				break;
			}

			int index = this.fragment.mainList.getFirstVisiblePosition();

			this.fragment.newTaskLayout.setVisibility(View.VISIBLE);
			this.fragment.newTaskInput.setSelected(true);
			this.fragment.newTaskInput.requestFocus();
			this.fragment.updateNewTaskLayout();
			this.fragment.inputMethodManager = (InputMethodManager) this.fragment
					.getActivity()
					.getSystemService(
							Context.INPUT_METHOD_SERVICE);
			this.fragment.inputMethodManager.showSoftInput(this.fragment.newTaskInput,
					InputMethodManager.SHOW_FORCED);

			this.fragment.showTaskActions();

			this.fragment.addTaskButton.setVisibility(View.GONE);

			// The full tree is rebuilt and split at hoverPosition, so topItems holds the rows
			// above the placeholder and bottomItems the rest.
			List<SharedTask> sharedTasks = this.fragment.mTaskRepository
					.findOverdueByListId(this.fragment.parentId);
			this.fragment.treeItems = this.fragment.mConverter.convertTaskItems(sharedTasks,
					this.fragment.indentLevel + 1);

			List<TreeNode> topItems = this.fragment.treeItems.subList(0,
					hoverPosition);
			List<TreeNode> bottomItems = this.fragment.treeItems.subList(
					hoverPosition,
					this.fragment.treeItems.size());

			// The first row copied to the temp list is the first visible one or, when the drop is
			// further down, two rows above the drop; e.g. first visible 3 and drop at 8 give index
			// 6 and firstVisibleIndex 5.
			if ((dropPosition - 2) > index) {
				index = dropPosition - 2;
				this.fragment.firstVisibleIndex = index - 1;
			} else {
				this.fragment.firstVisibleIndex = index - 1;
			}

			this.fragment.tempAdapter.addAll(topItems
					.subList(index,
							topItems.size()));

			this.fragment.mainAdapter = new TaskListAdapter2<TreeNode>(this.fragment.getActivity(),
					this.fragment, R.layout.row_task, bottomItems);
			this.fragment.mainList.setAdapter(this.fragment.mainAdapter);
			this.fragment.mainList.invalidate();

			this.fragment.mainList.setAddEditMode(true);
			this.fragment.tempList.setAddEditMode(true);

			this.fragment.emptyView.setVisibility(View.GONE);

			break;

		default:
			break;

		}
		return true;
	}
}
