/*
 * Background loader that builds the adapter for a shared list's completed tasks. The store query
 * starts a number of days back, and that number comes from the user's completed-history setting.
 * The tasks found are converted to Settings summaries and wrapped in a TaskCompletedAdapter wired
 * to the checkbox callback.
 */
package com.valrovel.loader;

import android.content.Context;

import com.valrovel.adapter.TaskCheckboxListener;
import com.valrovel.adapter.TaskCompletedAdapter;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.Settings;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CompletedTasksLoader extends DataLoader<TaskCompletedAdapter> {

    private Context context;
    private Integer sharedListId;

    @Inject
    private SharedTaskStore sharedTaskRepository;

    @Inject
    private UserStore mUserRepository;

    @Inject
    private ModelConverter converter;

    private TaskCheckboxListener callback;

    public CompletedTasksLoader(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Call this and setCallback before the load runs, because buildSharedTasks reads both fields.
     */
    public void setSharedListId(Integer sharedListId) {
        this.sharedListId = sharedListId;
    }

    public void setCallback(TaskCheckboxListener callback) {
        this.callback = callback;
    }

    @Override
    public TaskCompletedAdapter loadData() {
        return buildSharedTasks();
    }

    public TaskCompletedAdapter buildSharedTasks() {

        // daysAgoStartMillis turns the history length in days into the millisecond lower bound for
        // the store query.
        Long startDate = DateUtils.daysAgoStartMillis(mUserRepository.getUser().getCompletedHistoryDays());

        List<SharedTask> tasks = sharedTaskRepository.findByListAndUserId(sharedListId, startDate);
        ArrayList<Settings> settings = converter.convertTasksToSummaries(tasks);
        return new TaskCompletedAdapter(context, callback, settings);

    }

}
