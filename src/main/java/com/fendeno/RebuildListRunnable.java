/*
 * Rebuilds the dates list from buildRows(true) while keeping the scroll position: the first
 * visible index and its top offset are read before the adapter is replaced and applied again
 * afterwards. It also clears the selected task and the list modes, and shows the empty view when
 * no rows remain.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;

import java.util.ArrayList;

class RebuildListRunnable implements Runnable {

    private final DatesContentFragment listFragment;

    RebuildListRunnable(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void run() {
        int index = listFragment.taskList.getFirstVisiblePosition();
        View v = listFragment.taskList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Rows are built before the activity check, but they are stored and shown only if the
        // activity is still present and not finishing.
        ArrayList<TreeNode> rows = listFragment.buildRows(true);
        MainActivity activity = listFragment.getMainActivity();
        if (activity != null && !activity.isFinishing()) {
            listFragment.datesAdapter = new TaskListAdapter2<TreeNode>(activity, listFragment, R.layout.row_task, rows);
            listFragment.rows = rows;
            listFragment.taskList.setAdapter(listFragment.datesAdapter);
            listFragment.taskList.invalidate();
            // For example, a first visible row 12 at top offset -30 is restored with
            // setSelectionFromTop(12, -30), so the visible rows do not jump.
            listFragment.taskList.setSelectionFromTop(index, top);
            listFragment.selectedTask = null;
            listFragment.taskList.resetModes();
            // show/hide empty view message

            if (listFragment.datesAdapter != null && listFragment.datesAdapter.getCount() > 0) {
                listFragment.hideEmptyView();
            } else {
                listFragment.showEmptyView();
            }
        }
    }
}
