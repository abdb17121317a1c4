/*
 * Opens the inline editor for a tapped task row. It locks the drawer, sets editMode, and records
 * the row's id and level. It then shows the edit panel with the task's name and the keyboard, and
 * splits a freshly loaded row list around the edited task. Visible rows above it go into
 * tempAdapter, and rows below it become the new main adapter. AddPanelAnimationListener undoes
 * this split when the panel closes.
 */
package com.fendeno;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.RowActionListener;

import java.util.List;

class RowEditListener implements RowActionListener {

	final TaskListContentFragment fragment;

	RowEditListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRowAction(int position, View view) {
		// Keeps a second editor from opening while one is already open.
		if (fragment.editMode) return;
		if (fragment.adapter == null) return;
		fragment.getMainActivity().lockDrawer();
		fragment.editMode = true;
		TreeNode task = fragment.adapter.itemAt(position);
		int firstVisibleItem = fragment.taskListView.getFirstVisiblePosition();

		fragment.editingTaskId = task.getPriority();
		fragment.indentLevel = task.getLevel();

		Animation fadeIn = AnimationUtils.loadAnimation(fragment.getMainActivity(), R.anim.fade_in);
		fragment.newTaskLayout.startAnimation(fadeIn);
		fragment.newTaskEditText.startAnimation(fadeIn);
		fragment.newTaskLayout.setVisibility(View.VISIBLE);
		fragment.newTaskEditText.setText(task.getName());
		fragment.newTaskEditText.setSelected(true);
		// Places the cursor after the last character of the loaded name.
		fragment.newTaskEditText.setSelection(fragment.newTaskEditText.getText().length());
		fragment.newTaskEditText.requestFocus();
		fragment.updateIndentMargin();
		fragment.addTaskButton.setVisibility(View.GONE);

		fragment.inputMethodManager = (InputMethodManager) fragment.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		fragment.inputMethodManager.showSoftInput(fragment.newTaskEditText, InputMethodManager.SHOW_FORCED);
		fragment.showEditMenu();

		List<SharedTask> tasks = fragment.mTaskRepository.findByListId(fragment.taskListId);
		fragment.taskItems = fragment.mConverter.convertTasksToDateRows(tasks);

		// Looks up the edited task's index in the reloaded rows by comparing ids; the list is
		// split at that index, and the task itself is left out of both halves.
		int index = 0;
		for (TreeNode t : fragment.taskItems) {
			if (fragment.editingTaskId.equals(t.getPriority())) {
				break;
			}
			index++;
		}

		List<TreeNode> list1 = fragment.taskItems.subList(0, index);
		List<TreeNode> list2 = fragment.taskItems.subList(index + 1, fragment.taskItems.size());

		// The copied rows start at the first visible row, or two rows above the tapped one if that
		// is later. For example, with the first visible row at 3, position 10 gives a start of 8
		// and overflowCount 7, while position 4 keeps 3 and gives overflowCount 2.
		if (position - 2 > firstVisibleItem) {
			firstVisibleItem = position - 2;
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
	}

}
