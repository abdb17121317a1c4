/*
 * Starts inline editing of a task in the dates list when a row action fires. It locks the drawer,
 * loads the task title into the input field and forces the keyboard up. It then splits the rebuilt
 * rows around the edited task: up to two rows above it go to the temporary adapter, and the rows
 * below become the main adapter. CollapseAnimationListener later reverses this using the
 * removedCount stored here.
 */
package com.fendeno;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.view.RowActionListener;

import java.util.List;

class EditItemListener implements RowActionListener {

    final DatesContentFragment listFragment;

    EditItemListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowAction(int position, View view) {
        // A second action while a task is already being edited is ignored.
        if (!listFragment.isEditing) {
            if (listFragment.datesAdapter != null) {
                TreeNode row = listFragment.datesAdapter.itemAt(position);
                // Only top-level rows can be edited, and a priority of 0 means the row carries no
                // task id.
                if (row.getLevel() > 0 || row.getPriority() == 0)
                    return;
                listFragment.getMainActivity().lockDrawer();
                listFragment.isEditing = true;
                // getPriority holds the task id, which is used here to load the task from the
                // repository.
                listFragment.editingTask = listFragment.mTaskRepository.findById(row.getPriority());
                Animation animation = AnimationUtils.loadAnimation(listFragment.getMainActivity(),
                    R.anim.fade_in);
                listFragment.addTaskLayout.startAnimation(animation);
                // One Animation instance is started on both views, so they fade in together.
                listFragment.newTaskEditText.startAnimation(animation);
                listFragment.addTaskLayout.setVisibility(View.VISIBLE);
                listFragment.newTaskEditText.setText(listFragment.editingTask.getTitle());
                listFragment.newTaskEditText.setSelected(true);
                // Placing the cursor after the last character lets typing continue the existing
                // title.
                listFragment.newTaskEditText.setSelection(listFragment.newTaskEditText.getText().length());
                listFragment.newTaskEditText.requestFocus();
                listFragment.setNewTaskLayoutParams();
                listFragment.addTaskButton.setVisibility(View.GONE);
                listFragment.inputMethodManager = (InputMethodManager) listFragment.getMainActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
                listFragment.inputMethodManager.showSoftInput(listFragment.newTaskEditText, InputMethodManager.SHOW_FORCED);

                listFragment.showTaskDoneOnly();
                listFragment.rows = listFragment.buildRows(true);
                // position of the edited task in the rows
                int j = 0;
                // The loop stops with j at the index of the row whose priority equals the edited
                // task id.
                for (TreeNode node2 : listFragment.rows) {
                    if (listFragment.editingTask.getTaskId().equals(node2.getPriority())) {
                        break;
                    }
                    j++;
                }
                List<TreeNode> subList2 = listFragment.rows.subList(0, j);
                List<TreeNode> subList3 = listFragment.rows.subList(j + 1, listFragment.rows.size());
                // For example, with the task at index 5, rows 0 to 4 lie above it; removedCount
                // becomes 2 and rows 3 and 4 go to the temporary adapter.
                if (subList2.size() > 2) {
                    listFragment.removedCount = subList2.size() - 3;
                    listFragment.tempAdapter.addAll(subList2.subList(subList2.size() - 2, subList2.size()));
                } else {
                    listFragment.tempAdapter.addAll(subList2);
                }

                // The edited task's own row is in neither list; the main adapter holds only the
                // rows after it.
                listFragment.datesAdapter = new TaskListAdapter2<TreeNode>(listFragment.getMainActivity(), listFragment, R.layout.row_task, subList3);
                listFragment.taskList.setAdapter(listFragment.datesAdapter);
                listFragment.taskList.invalidate();
                listFragment.taskList.setAddEditMode(true);
                listFragment.tempTaskList.setAddEditMode(true);
                listFragment.emptyView.setVisibility(View.GONE);
            }
        }
    }
}
