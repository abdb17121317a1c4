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
		// Ignored while an edit is already open or before the list has an adapter; editMode is set
		// at once so a second tap cannot start another edit.
		if (this.fragment.editMode || this.fragment.adapter == null) {
			return;
		}
		this.fragment.editMode = true;

		TreeNode treeNode = this.fragment.adapter.itemAt(position);

		int index = this.fragment.taskListView.getFirstVisiblePosition();

		// The node's getPriority value is the key used to find the task again in the rebuilt list
		// below.
		this.fragment.editingTaskId = treeNode.getPriority();
		this.fragment.editDepth = treeNode.getLevel();

		this.fragment.newTaskLayout.setVisibility(View.VISIBLE);
		this.fragment.newTaskEditText.setText(treeNode.getName());
		this.fragment.newTaskEditText.setSelected(true);
		this.fragment.newTaskEditText.setSelection(this.fragment.newTaskEditText.getText().length());
		this.fragment.newTaskEditText.requestFocus();
		this.fragment.updateIndentMargin();

		this.fragment.addTaskButton.setVisibility(View.GONE);

		this.fragment.inputMethodManager = (InputMethodManager) this.fragment.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		this.fragment.inputMethodManager.showSoftInput(this.fragment.newTaskEditText, InputMethodManager.SHOW_FORCED);
		this.fragment.adjustListForEdit();

		List<SharedTask> sharedTasks = this.fragment.mTaskRepository
				.getTasks(this.fragment.taskListId);
		this.fragment.taskItems = this.fragment.mConverter
				.convertTasks(sharedTasks, this.fragment.indentLevel + 1);

		// locate the edited task in the full list
		int loc = 0;
		for (TreeNode n : this.fragment.taskItems) {
			if (this.fragment.editingTaskId.equals(n.getPriority())) {
				break;
			}
			loc++;
		}

		// The list is split around the edited task, loc, which is left out of both halves so it
		// does not appear as a row while its text is in the edit field.
		List<TreeNode> topItems = this.fragment.taskItems.subList(0, loc);
		List<TreeNode> bottomItems = this.fragment.taskItems.subList(loc + 1, this.fragment.taskItems.size());

		// index becomes the first row kept above the edit row, at most two rows above position.
		// E.g. first visible 3 and position 10 give index 8 and overflowCount 7; position 4 keeps
		// index 3 and gives overflowCount 2.
		if ((position - 2) > index) {
			index = position - 2;
			this.fragment.overflowCount = index - 1;
		} else {
			this.fragment.overflowCount = index - 1;
		}

		// Rows from index up to the edited task go to hiddenItems and the adapter shows only the
		// tasks after it; this needs index <= loc, or subList throws.
		this.fragment.hiddenItems.addAll(topItems.subList(index, topItems.size()));

		this.fragment.adapter = new TaskListAdapter2<TreeNode>(
				this.fragment.getActivity(), this.fragment,
				R.layout.row_task,
				bottomItems);
		this.fragment.taskListView.setAdapter(this.fragment.adapter);
		this.fragment.taskListView.invalidate();

		this.fragment.taskListView.setAddEditMode(true);
		this.fragment.tempListView.setAddEditMode(true);

		this.fragment.footerView.setVisibility(View.GONE);
	}

}
