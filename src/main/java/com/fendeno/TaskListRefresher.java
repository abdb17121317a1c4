/*
 * Reloads the fragment's list from the repository while keeping the scroll position. It records
 * the first visible row and its top offset, rebuilds the tree and adapter, restores the position,
 * clears the selection and shows or hides the empty view. Nothing is applied if the activity is
 * gone or finishing.
 */
package com.fendeno;

import android.app.Activity;
import android.view.View;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;

import java.util.ArrayList;
import java.util.List;

class TaskListRefresher implements Runnable {

	final TaskListFragment fragment;

	TaskListRefresher(TaskListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void run() {
		int index = fragment.mainList.getFirstVisiblePosition();
		View v = fragment.mainList.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		List<SharedTask> sharedTasks = this.fragment.mTaskRepository
				.findOverdueByListId(this.fragment.parentId);
		ArrayList<TreeNode> items = this.fragment.mConverter.convertTaskItems(sharedTasks,
				this.fragment.indentLevel + 1);
		Activity activity = this.fragment.getActivity();
		// The repository read has already happened; its result is discarded when the fragment has
		// no live activity.
		if (activity != null && !activity.isFinishing()) {
			this.fragment.treeItems = items;
			this.fragment.mainAdapter = new TaskListAdapter2<TreeNode>(
					activity,
					this.fragment,
					R.layout.row_task,
					items);
			this.fragment.mainList.setAdapter(this.fragment.mainAdapter);
			this.fragment.mainList.invalidate();
			this.fragment.mainList.setSelectionFromTop(index, top);
			this.fragment.selectedTaskId = null;
			this.fragment.mainList.resetModes();

			if (this.fragment.mainAdapter == null || this.fragment.mainAdapter.getCount() <= 0) {
				this.fragment.showEmptyView();
			} else {
				this.fragment.hideEmptyView();
			}
		}
	}

}
