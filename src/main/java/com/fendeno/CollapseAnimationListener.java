/*
 * Finishes closing the add/edit input of the dates list once its collapse animation ends. It
 * clears the edit state, brings the add button back with a jump animation, rebuilds the full row
 * list and leaves add/edit mode. It undoes what EditItemListener set up, and restores the scroll
 * position through the removedCount that listener stored.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;

class CollapseAnimationListener implements Animation.AnimationListener {

    final DatesContentFragment listFragment;

    CollapseAnimationListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onAnimationStart(Animation animationtostart) {
    }

    @Override
    public void onAnimationEnd(Animation animationdoned) {
        // This work runs only at animation end, so the input stays on screen while it collapses;
        // the text, editing task and default due date are reset so the next open starts empty.
        listFragment.addTaskLayout.setVisibility(View.GONE);
        listFragment.newTaskEditText.setText("");
        listFragment.inputMethodManager.hideSoftInputFromWindow(listFragment.newTaskEditText.getWindowToken(), 0);
        listFragment.editingTask = null;
        listFragment.defaultDueDate = null;
        listFragment.showDefaultMenuItems();
        Animation secondAnimation = AnimationUtils.loadAnimation(listFragment.getMainActivity(), R.anim.btn_add_task_jump);
        listFragment.addTaskButton.setVisibility(View.VISIBLE);
        listFragment.addTaskButton.startAnimation(secondAnimation);
        // The temporary adapter holds the rows shown above the edited task during editing, and it
        // is emptied before the full list comes back.
        listFragment.tempAdapter.clear();

        // The first child's top offset is read before the adapter is swapped, because the new
        // adapter replaces the current child views.
        View v = listFragment.taskList.getChildAt(0);
        int top2 = (v == null) ? 0 : v.getTop();
        listFragment.rows = listFragment.buildRows(true);
        listFragment.datesAdapter = new TaskListAdapter2<TreeNode>(listFragment.getMainActivity(), listFragment, R.layout.row_task, listFragment.rows);
        listFragment.taskList.setAdapter(listFragment.datesAdapter);
        listFragment.taskList.invalidate();
        // removedCount is the number of rows hidden above the edited task, so scrolling to it with
        // the saved offset puts the list back near where editing began.
        listFragment.taskList.setSelectionFromTop(listFragment.removedCount, top2);
        listFragment.taskList.resetModes();
        listFragment.taskList.setAddEditMode(false);
        listFragment.tempTaskList.setAddEditMode(false);
        listFragment.getMainActivity().unlockDrawer();
        listFragment.shouldRefresh = true;
        // The empty view appears only when the rebuilt adapter has no rows.
        if (listFragment.datesAdapter != null && listFragment.datesAdapter.getCount() > 0)
            listFragment.hideEmptyView();
        else
            listFragment.showEmptyView();
        listFragment.mWidgetHelper.hideProgress();
        MainActivity activity = listFragment.getMainActivity();
        listFragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
    }

    @Override
    public void onAnimationRepeat(Animation animationtostart) {
    }

}
