/*
 * Background loader for the tasks of one list. It queries the store by the id set through
 * setTaskId and converts the tasks to date-grouped rows. It then wraps them in a TaskListAdapter2
 * bound to the content fragment, returning both in a TaskData.
 */
package com.valrovel.loader;

import android.content.Context;

import com.fendeno.R;
import com.fendeno.TaskListContentFragment;
import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.TreeNode;
import com.valrovel.repository.SharedTaskStore;
import com.google.inject.Inject;

public class SharedTaskLoader extends DataLoader<TaskData> {

    private Context context;
    /**
     * Passed to findByListId; it stays 0 until setTaskId is called.
     */
    private int taskId;
    private TaskListContentFragment listener;

    @Inject
    private SharedTaskStore mSharedTaskRepository;

    @Inject
    private ModelConverter converter;

    public SharedTaskLoader(Context context) {
        super(context);
        this.context = context;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setListener(TaskListContentFragment listener) {
        this.listener = listener;
    }

    @Override
    public TaskData loadData() {
        return buildTaskList();
    }

    public TaskData buildTaskList() {

        TaskData result = new TaskData();

        // The rows are stored first so the adapter below is built over that same list.
        result.setItems(converter.convertTasksToDateRows(mSharedTaskRepository.findByListId(taskId)));

        TaskListAdapter2<TreeNode> adapter = new TaskListAdapter2<TreeNode>(
                context,
                listener,
                R.layout.row_task,
                result.getItems()
        );

        result.setAdapter(adapter);

        return result;

    }

}
