/*
 * Reloads the completed list synchronously, without the loader; postReload runs it after a swipe
 * restore. It queries the list's completed tasks since the user's history cutoff, the same cutoff
 * updateMenu counts with. The tasks are converted to Settings summaries and shown through a new
 * TaskCompletedAdapter wired to rowListener, with the scroll position kept.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.adapter.TaskCompletedAdapter;
import com.valrovel.items.Settings;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;

import java.util.ArrayList;
import java.util.List;

class ReloadRunnable implements Runnable {

    private final CompletedTasksFragment fragment;

    ReloadRunnable(CompletedTasksFragment listFragment) {
        this.fragment = listFragment;
    }

    @Override
    public void run() {
        // The position is read before setAdapter replaces the rows; a list with no children gives
        // an offset of 0.
        int index = fragment.listView.getFirstVisiblePosition();
        View v = fragment.listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        User user = fragment.mUserRepository.getUser();
        Long completedSince = DateUtils.daysAgoStartMillis(user.getCompletedHistoryDays());
        List<SharedTask> completedTasks = fragment.mTaskRepository.findByListAndUserId(fragment.taskListId, completedSince);
        ArrayList<Settings> summaries = fragment.mConverter.convertTasksToSummaries(completedTasks);
        fragment.adapter = new TaskCompletedAdapter(fragment.getMainActivity(), fragment.rowListener, summaries);
        fragment.listView.setAdapter(fragment.adapter);
        fragment.listView.invalidate();
        fragment.listView.setSelectionFromTop(index, top);
        fragment.listView.setSwipeMode(false);
        if (fragment.adapter != null && fragment.adapter.getCount() > 0)
            fragment.hideEmptyView();
        else
            fragment.showEmptyView();
    }
}
