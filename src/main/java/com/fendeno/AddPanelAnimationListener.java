/*
 * Resets the task screen once the add/edit panel's closing animation ends. It hides and clears the
 * input panel and keyboard, clears the edit fields on the shared fragment, and slides the add
 * button back in. It then rebuilds the full task list from the repository, replacing the split
 * view used while editing, and scrolls it back near overflowCount. Last, it flags a reload, picks
 * the empty state or the list, and re-enables periodic sync.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;

import java.util.List;

class AddPanelAnimationListener implements Animation.AnimationListener {

	final TaskListContentFragment fragment;

	AddPanelAnimationListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.newTaskLayout.setVisibility(View.GONE);
		fragment.newTaskEditText.setText("");
		fragment.inputMethodManager.hideSoftInputFromWindow(fragment.newTaskEditText.getWindowToken(), 0);
		// RowEditListener and TaskItemClickListener both return early while editMode is true, so
		// clearing it here is what lets taps on rows work again.
		fragment.editMode = false;
		fragment.editingTaskId = null;
		fragment.indentLevel = 0;
		fragment.showDefaultMenu();

		Animation slideUpAnimation = AnimationUtils.loadAnimation(fragment.getMainActivity(), R.anim.btn_add_task_slide_up);
		fragment.addTaskButton.setVisibility(View.VISIBLE);
		fragment.addTaskButton.setAnimation(slideUpAnimation);

		// tempAdapter holds the rows above the edited or inserted row, copied in by
		// RowEditListener or TaskCustomDragListener; clearing it before the rebuild keeps those
		// rows from showing twice.
		fragment.tempAdapter.clear();
		
		View childAt = fragment.taskListView.getChildAt(0);
		// The first child's pixel offset is read before the adapter is replaced so it can be
		// restored below; with no children it falls back to 0.
		int top = (childAt == null ? 0 : childAt.getTop());
		List<SharedTask> tasks = fragment.mTaskRepository.findByListId(fragment.taskListId);
		fragment.taskItems = fragment.mConverter.convertTasksToDateRows(tasks);
		fragment.adapter = new TaskListAdapter2<TreeNode>(fragment.getMainActivity(), fragment, R.layout.row_task, fragment.taskItems);
		fragment.taskListView.setAdapter(fragment.adapter);
		fragment.taskListView.invalidate();
		// overflowCount is one less than the first row copied into tempAdapter, so the rebuilt
		// list reopens near where the panel was.
		fragment.taskListView.setSelectionFromTop(fragment.overflowCount, top);

		fragment.taskListView.resetModes();
		fragment.taskListView.setAddEditMode(false);
		fragment.tempListView.setAddEditMode(false);
		fragment.getMainActivity().unlockDrawer();
		fragment.reloadNeeded = true;

		if (fragment.adapter != null && fragment.adapter.getCount() > 0) {
			fragment.hideEmptyState();
		} else {
			fragment.showEmptyState();
		}

		// Tell the widget to refresh.
		fragment.mWidgetHelper.hideProgress();
		MainActivity mainActivity = fragment.getMainActivity();
		fragment.mSynchronizeHelper.enablePeriodicSync(mainActivity.getApplicationContext());
	}

}
