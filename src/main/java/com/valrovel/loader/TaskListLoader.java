/*
 * Background loader that builds overdue-task rows for one group. It queries overdue tasks by the
 * group id and converts them, together with the day offset, into rows. The rows are wrapped in a
 * TaskListAdapter2 tied to the given fragment and returned in a TaskData.
 */
package com.valrovel.loader;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fendeno.R;
import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.google.inject.Inject;

import java.util.List;

public class TaskListLoader extends DataLoader<TaskData> {

    private Context context;
    /**
     * groupId and offsetDays stay 0 until their setters run, so set them before the load starts.
     */
    private int groupId;
    private int offsetDays;
    private Fragment fragment;

    @Inject
    private SharedTaskStore sharedTaskRepository;
    @Inject
    private ModelConverter converter;

    public TaskListLoader(Context context) {
        super(context);
        this.context = context;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setOffsetDays(int offsetDays) {
        this.offsetDays = offsetDays;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public TaskData loadData() {
        return buildTaskList();
    }

    public TaskData buildTaskList() {

        TaskData result = new TaskData();

        List<SharedTask> tasks = sharedTaskRepository.findOverdueByListId(groupId);
        // The offset goes to the converter along with the tasks; the rows are stored before the
        // adapter is built over them.
        result.setItems(converter.convertTaskItems(tasks, offsetDays));

        TaskListAdapter2<TreeNode> adapter = new TaskListAdapter2<TreeNode>(
                context,
                fragment,
                R.layout.row_task,
                result.getItems()
        );

        result.setAdapter(adapter);

        return result;

    }

}
