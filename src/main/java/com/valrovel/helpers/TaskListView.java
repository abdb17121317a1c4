/*
 * Declares a task list display: replacing or appending tasks, checking membership, removing or
 * selecting by ID, showing an empty state, and clearing.
 */
package com.valrovel.helpers;

import com.valrovel.model.SharedTask;
import com.valrovel.model.TaskBase;

import java.util.List;

public interface TaskListView {
    void showTasks(List<SharedTask> tasks);

    void appendTasks(List<SharedTask> tasks);

    boolean containsTask(TaskBase task);

    void removeTask(int taskId);

    void selectTask(int taskId);

    void showEmptyState();

    void clearTasks();
}
