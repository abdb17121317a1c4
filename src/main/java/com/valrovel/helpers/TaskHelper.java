/*
 * Declares task operations: copying, archiving, completing, restoring, resetting and reordering
 * tasks, attaching a task to a list at a given order, scoring priority, and reporting a completion
 * rate.
 */
package com.valrovel.helpers;

import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;

public interface TaskHelper {

    int getPriorityScore(int taskPriority);

    SharedTask copyTask(SharedTask mTask);

    void archiveTask(SharedTask mTask);

    void attachTaskToList(SharedTask mTask, SharedList mCurrentList, long listOrder);

    void completeTask(SharedTask mTask);

    double getCompletionRate();

    void updateCompletedTask(SharedTask mTask);

    void resetTasks();

    void updateTaskOrder(SharedTask mTask);

    void restoreTask(SharedTask mTask);
}
