/*
 * Handles keys in the dates list's quick-add field. Enter, on key-up, saves a non-empty title
 * either as an edit of the task being edited or as a new task. It then clears the field for the
 * next entry or, at the user's current-task limit, closes the input and shows the billing dialog.
 * An empty title just closes the input, and Back saves any non-empty title and then closes the
 * input.
 */
package com.fendeno;

import android.view.KeyEvent;
import android.view.View;

import com.valrovel.model.User;

class QuickAddKeyListener implements View.OnKeyListener {

    final DatesContentFragment listFragment;

    QuickAddKeyListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean processed = true;
        // An Enter key-down falls through to the final else and returns false, so only the key-up
        // saves.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            String taskTitle = listFragment.newTaskEditText.getText().toString();
            if (taskTitle.length() > 0) {
                if (listFragment.isEditing) {
                    listFragment.updateTaskTitle(taskTitle);
                } else {
                    listFragment.getMainActivity().refreshDrawerFragment();
                    listFragment.addNewTask(taskTitle);
                }
                // The limit check runs after saving, against the list returned by findLatest; for
                // example, a limit of 30 with 30 tasks closes the input.
                int currentListId = listFragment.mTaskListRepository.findLatest().getSharedListId();
                User user = listFragment.mUserRepository.getUser();
                int count = listFragment.mTaskRepository.countByListId(currentListId);
                if (user.getMaxCurrentTasks() <= count) {
                    listFragment.hideNewTaskInput();
                    BillingFeatureDialog dialog = new BillingFeatureDialog();
                    dialog.setMessageResId2(R.string.billing_feature_tasks);
                    dialog.show(listFragment.getActivity().getSupportFragmentManager(), "billingDialogFragment");
                } else
                    listFragment.newTaskEditText.setText("");
            } else {
                listFragment.hideNewTaskInput();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            String taskTitle = listFragment.newTaskEditText.getText().toString();
            if (taskTitle.length() > 0) {
                if (listFragment.isEditing) {
                    listFragment.updateTaskTitle(taskTitle);
                } else {
                    listFragment.getMainActivity().refreshDrawerFragment();
                    listFragment.addNewTask(taskTitle);
                }
            }
            listFragment.hideNewTaskInput();
        } else
            processed = false;
        return processed;
    }
}
