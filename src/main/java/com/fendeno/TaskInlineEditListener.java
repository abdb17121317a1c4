/*
 * Opens inline editing for a tapped row. It records the row's id in editTaskId and its level,
 * fills the new-task input with the row's name and shows the keyboard. It then rebuilds the tree
 * and splits it around the edited task: rows above it, from the visible index on, go to
 * tempAdapter and rows after it go to a new main adapter, so the edited row itself is shown in
 * neither.
 */
package com.fendeno;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.RowActionListener;

import java.util.List;

class TaskInlineEditListener implements RowActionListener {
	final TaskListFragment fragment;

	TaskInlineEditListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRowAction(int position, View view) {
		// isEditingTask blocks a second edit while one is open; it is set below and not cleared in
		// this method.
		if (this.fragment.isEditingTask || this.fragment.mainAdapter == null) {
			return;
		}
		this.fragment.isEditingTask = true;

		TreeNode treeNode = this.fragment.mainAdapter.itemAt(position);

		int index = this.fragment.mainList.getFirstVisiblePosition();

		this.fragment.editTaskId = treeNode.getPriority();
		this.fragment.indentLevel = treeNode.getLevel();

		this.fragment.newTaskLayout.setVisibility(View.VISIBLE);
		this.fragment.newTaskInput.setText(treeNode.getName());
		this.fragment.newTaskInput.setSelected(true);
		this.fragment.newTaskInput.setSelection(this.fragment.newTaskInput.getText().length());
		this.fragment.newTaskInput.requestFocus();
		this.fragment.updateNewTaskLayout();

		this.fragment.addTaskButton.setVisibility(View.GONE);

		this.fragment.inputMethodManager = (InputMethodManager) this.fragment.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		this.fragment.inputMethodManager.showSoftInput(this.fragment.newTaskInput, InputMethodManager.SHOW_FORCED);
		this.fragment.showTaskActions();

		List<SharedTask> sharedTasks = this.fragment.mTaskRepository
				.findOverdueByListId(this.fragment.parentId);
		this.fragment.treeItems = this.fragment.mConverter
				.convertTaskItems(sharedTasks, this.fragment.indentLevel + 1);

		// locate the edited task in the full list
		int loc = 0;
		for (TreeNode n : this.fragment.treeItems) {
			if (this.fragment.editTaskId.equals(n.getPriority())) {
				break;
			}
			loc++;
		}

		List<TreeNode> topItems = this.fragment.treeItems.subList(0, loc);
		List<TreeNode> bottomItems = this.fragment.treeItems.subList(loc + 1, this.fragment.treeItems.size());

		// index is the first visible row, or two rows above the tapped one when that is further
		// down; e.g. first visible 2 and position 7 give index 5 and firstVisibleIndex 4.
		if ((position - 2) > index) {
			index = position - 2;
			this.fragment.firstVisibleIndex = index - 1;
		} else {
			this.fragment.firstVisibleIndex = index - 1;
		}

		// Rows from index up to the edited task go to the temp list and the adapter shows only the
		// tasks after it; this needs index <= loc, or subList throws.
		this.fragment.tempAdapter.addAll(topItems.subList(index, topItems.size()));

		this.fragment.mainAdapter = new TaskListAdapter2<TreeNode>(
				this.fragment.getActivity(), this.fragment,
				R.layout.row_task,
				bottomItems);
		this.fragment.mainList.setAdapter(this.fragment.mainAdapter);
		this.fragment.mainList.invalidate();

		this.fragment.mainList.setAddEditMode(true);
		this.fragment.tempList.setAddEditMode(true);

		this.fragment.emptyView.setVisibility(View.GONE);
	}

}
