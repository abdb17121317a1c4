/*
 * Reloads the current list's tasks from the repository into a new adapter. It keeps the scroll
 * position, clears selectedTaskId and the list view's modes, and switches between the empty state
 * and the list. The first visible position and the first child's offset are read before the
 * adapter swap, so the same rows stay on screen.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;

import java.util.ArrayList;
import java.util.List;

class TaskListRefresher2 implements Runnable {

	final TaskListContentFragment fragment;

	TaskListRefresher2(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		int top = 0;
		int position = fragment.taskListView.getFirstVisiblePosition();
		View childAt = fragment.taskListView.getChildAt(0);
		if (childAt != null) {
			top = childAt.getTop();
		}

		List<SharedTask> tasks = fragment.mTaskRepository.findByListId(fragment.taskListId);
		ArrayList<TreeNode> rows = fragment.mConverter.convertTasksToDateRows(tasks);

		MainActivity mainActivity = fragment.getMainActivity();
		// Returns before touching any view when the activity is gone or finishing; by then the
		// data has already been loaded.
		if (mainActivity == null || mainActivity.isFinishing()) return;
		fragment.adapter = new TaskListAdapter2<TreeNode>(mainActivity, fragment, R.layout.row_task, rows);
		fragment.taskItems = rows;
		fragment.taskListView.setAdapter(fragment.adapter);
		fragment.taskListView.invalidate();
		fragment.taskListView.setSelectionFromTop(position, top);
		fragment.selectedTaskId = null;
		fragment.taskListView.resetModes();

		if (fragment.adapter != null && fragment.adapter.getCount() > 0) {
			fragment.hideEmptyState();
		} else {
			fragment.showEmptyState();
		}
	}

}
