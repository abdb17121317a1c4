/*
 * Handles drag events on its view: only ACTION_DROP acts, making the add-task button visible
 * again, reloading the tasks and setting needsRefresh; every event returns false.
 */
package com.fendeno;

import android.view.DragEvent;
import android.view.View;

class TaskDragEndListener implements View.OnDragListener {
	final TaskListFragment fragment;

	TaskDragEndListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DROP:
			this.fragment.addTaskButton.setVisibility(View.VISIBLE);
			this.fragment.reloadTasks();
			this.fragment.needsRefresh = true;
			break;

		default:
			break;
		}

		return false;
	}
}
