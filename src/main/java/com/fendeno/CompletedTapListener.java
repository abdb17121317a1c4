/*
 * Opens the details screen for a tapped completed task, skipping summaries that report
 * isNotifications, and uses request code 0 so the fragment reloads on RESULT_OK.
 */
package com.fendeno;

import android.content.Intent;

import com.valrovel.items.Settings;
import com.valrovel.view.TaskRowSelectListener;

class CompletedTapListener implements TaskRowSelectListener {

    final CompletedTasksFragment fragment;

    CompletedTapListener(CompletedTasksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRowSelected(int position) {
        Settings summary = (Settings) fragment.listView.getAdapter().getItem(position);
        if (!summary.isNotifications()) {
            Intent i = new Intent(fragment.getMainActivity(), TaskDetailsActivity.class);

            // getPageSize carries the task id, as it does in the checkbox and swipe listeners.
            i.putExtra("taskId", summary.getPageSize());
            i.putExtra("showCompleted", true);
            fragment.startActivityForResult(i, 0);
            fragment.getMainActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
        }
    }
}
