/*
 * Background loader that builds the task rows for the dates screen, choosing the rows by the
 * DatesListType set before loading. For TODAY and WEEK it lists open tasks from the start date,
 * with a date header row wherever the due date changes. It then appends header rows followed by
 * completed tasks, for today or for each of seven days. TOMORROW lists only the tasks from the
 * completed-in-range query. The rows go into a TaskData with a TaskListAdapter2 wired to the
 * fragment listener.
 */
package com.valrovel.loader;

import android.content.Context;

import com.fendeno.R;
import com.fendeno.DatesContentFragment;
import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class DatesTasksLoader extends DataLoader<TaskData> {

    private Context context;
    private DatesListType datesType;

    private DatesContentFragment listener;

    @Inject
    private SharedTaskStore mTaskRepository;

    @Inject
    private ModelConverter converter;

    public DatesTasksLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public TaskData loadData() {
        return buildTasks();
    }

    public void setDatesType(DatesListType datesType) {
        this.datesType = datesType;
    }

    public void setListener(DatesContentFragment listener) {
        this.listener = listener;
    }

    public TaskData buildTasks() {

        TaskData result = new TaskData();

             // Both bounds come from datesType, so setDatesType must run first; WEEK uses only
             // startDate and computes its per-day bounds in the loop.
             Long startDate = DateUtils.startMillisForType(datesType);
             Long endDate = DateUtils.endMillisForType(datesType);

        if (datesType == DatesListType.TODAY) {

            ArrayList<TreeNode> rows = new ArrayList<TreeNode>();

            // 0 is the starting marker, so the first task gets a header unless its own due date is
            // 0; later headers appear only when consecutive tasks differ in due date.
            Long dueDate = 0L;

            List<SharedTask> openTasks = mTaskRepository.findByUser(startDate);
            for (SharedTask item : openTasks) {

                // equals compares the boxed Long values by value, where == would compare
                // references.
                if (!dueDate.equals(item.getDueDate())) {

                    dueDate = item.getDueDate();

                    TreeNode dateItem = converter.findTaskItemById(dueDate);
                    rows.add(dateItem);

                }

                // The task is converted on its own, so its rows land directly after the header
                // added for its due date.
                List<SharedTask> dayTasks = new ArrayList<SharedTask>();
                dayTasks.add(item);

                ArrayList<TreeNode> openRows = converter.convertTasksToRows(dayTasks);
                rows.addAll(openRows);

            }

            // The header keyed by the start of today comes before today's completed tasks.
            TreeNode todayItem = converter.findTaskItemById(startDate);
            rows.add(todayItem);

            List<SharedTask> completedToday = mTaskRepository.findCompletedInRange(startDate, endDate);
            ArrayList<TreeNode> completedRows = converter.convertTasksToRows(completedToday);
            rows.addAll(completedRows);

            result.setItems(rows);

        } else if (datesType == DatesListType.TOMORROW) {

            // Only the completed-in-range query for tomorrow's bounds is used, with no header
            // rows.
            List<SharedTask> tasks = mTaskRepository.findCompletedInRange(startDate, endDate);
            result.setItems(converter.convertTasksToRows(tasks));

        } else if (datesType == DatesListType.WEEK) {

            ArrayList<TreeNode> rows = new ArrayList<TreeNode>();

            Long dueDate = 0L;

            List<SharedTask> openTasks = mTaskRepository.findByUser(startDate);
            for (SharedTask item : openTasks) {

                if (!dueDate.equals(item.getDueDate())) {

                    dueDate = item.getDueDate();

                    TreeNode dateItem = converter.findTaskItemById(dueDate);
                    rows.add(dateItem);

                }

                List<SharedTask> dayTasks = new ArrayList<SharedTask>();
                dayTasks.add(item);

                ArrayList<TreeNode> openRows = converter.convertTasksToRows(dayTasks);
                rows.addAll(openRows);

            }

            // Seven day slots: i = 0 covers the start of offset day 0 to the start of day 1, up to
            // day 6 to day 7, and each slot is preceded by its header.
            for (int i = 0; i < 7; i++) {

                Long dayStart = DateUtils.dayStartOffsetMillis(i);
                Long dayEnd = DateUtils.dayStartOffsetMillis(i + 1);

                TreeNode dayItem = converter.findTaskItemById(dayStart);
                rows.add(dayItem);

                List<SharedTask> completedDay = mTaskRepository.findCompletedInRange(dayStart, dayEnd);
                ArrayList<TreeNode> completedRows = converter.convertTasksToRows(completedDay);

                rows.addAll(completedRows);

            }

            result.setItems(rows);

        }

        // If datesType matches none of the three branches, items stay null and the adapter
        // receives null.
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
