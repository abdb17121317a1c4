/*
 * Opens the task details screen for a tapped row of the dates list, passing the list type and the
 * task id held in the row's priority. Taps are ignored while a task is being edited, before an
 * adapter exists, and on rows whose priority is 0, which carry no task.
 */
package com.fendeno;

import android.content.Intent;

import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskRowSelectListener;

class TaskOpenListener2 implements TaskRowSelectListener {

    final DatesContentFragment listFragment;

    TaskOpenListener2(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowSelected(int position) {
        if (!listFragment.isEditing) {
            if (listFragment.datesAdapter != null) {
                TreeNode row = listFragment.datesAdapter.itemAt(position);
                if (row.getPriority() == 0)
                    return;
                Intent i = new Intent(listFragment.getMainActivity(), TaskDetailsActivity.class);
                i.putExtra("datesListType", listFragment.datesListType.getValue());
                i.putExtra("taskId", row.getPriority());

                // The details result comes back to the fragment under request code 1.
                listFragment.startActivityForResult(i, 1);
                listFragment.getMainActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
            }
        }
    }
}
