/*
 * Confirms moving a widget list's tasks to completed. On the positive button it picks tasks by
 * menu type, completes each one, reports the count in a toast, hides the widget progress and turns
 * off periodic sync. Whichever button was pressed, the dialog is then dismissed and the activity
 * finished.
 */
package com.valrovel.widget;

import android.content.DialogInterface;
import android.widget.Toast;

import com.fendeno.R;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedTask;

import java.util.List;

class MoveToCompletedClickListener implements DialogInterface.OnClickListener {

    final WidgetTasksListActivity activity;

    MoveToCompletedClickListener (WidgetTasksListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The shared and plain branches both look tasks up by the widget's list ID. Only the
            // dates menu reads that ID as a DatesListType value.
            if (activity.menuType == ContentMenuType.SHARED) {
                List<SharedTask> sharedTasks = activity.mSharedTaskRepository.findListTasksToMove(activity.widgetListId);
                for (SharedTask sharedTask : sharedTasks)
                    activity.mSharedTaskHelper.completeTask(sharedTask);

                // The localized message is a format string filled with the number of tasks
                // completed. An empty result still shows a toast, with zero as the count.
                Toast.makeText(activity.mContext, String.format(activity.getString(R.string.message_moved_to_completed_tasks), sharedTasks.size()), Toast.LENGTH_LONG).show();
            } else if (activity.menuType == ContentMenuType.DATES) {
                DatesListType listType = DatesListType.fromValue(activity.widgetListId);
                // The list type gives start and end millisecond bounds, which the repository query
                // takes as a due-date range.
                Long startDate = DateUtils.startMillisForType(listType);
                Long endDate = DateUtils.endMillisForType(listType);
                List<SharedTask> sharedTasks = activity.mSharedTaskRepository.findCompletedByDueDateRange(startDate, endDate);
                for (SharedTask sharedTask : sharedTasks)
                    activity.mSharedTaskHelper.completeTask(sharedTask);

                Toast.makeText(activity.mContext, String.format(activity.getString(R.string.message_moved_to_completed_tasks), sharedTasks.size()), Toast.LENGTH_LONG).show();
            } else {
                List<SharedTask> sharedTasks = activity.mSharedTaskRepository.findListTasksToMove(activity.widgetListId);
                for (SharedTask sharedTask : sharedTasks)
                    activity.mSharedTaskHelper.completeTask(sharedTask);

                Toast.makeText(activity.mContext, String.format(activity.getString(R.string.message_moved_to_completed_tasks), sharedTasks.size()), Toast.LENGTH_LONG).show();
            }
            // Progress and periodic sync are changed only after a positive answer.
            activity.mWidgetHelper.hideProgress();
            activity.mSynchronizeHelper.disablePeriodicSync(activity.mContext.getApplicationContext());
        }
        dialog.dismiss();
        activity.finish();
    }
}
