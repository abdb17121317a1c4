package com.fendeno;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valrovel.adapter.TaskPagerAdapter;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

/**
 * Pages through task details, one TaskDetailsFragment per task. The pages are the tasks of the
 * list the task was opened from: the completed tasks ("showCompleted"), the open tasks of a dates
 * list ("datesListType"), the task's siblings under its parent, or the root tasks of its list.
 * Any change makes the result RESULT_OK, so the opening screen reloads.
 */
public class TaskDetailsActivity extends RoboFragmentActivity {

    @Inject
    AccountProvider mAccountHelper;

    @Inject
    private SharedTaskStore mTaskRepository;

    private ViewPager pager;
    private TaskPagerAdapter adapter;
    private ArrayList<Integer> ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        pager = (ViewPager) findViewById(R.id.taskDetailsPager);

        // The page shown last is kept on rotation; otherwise the task the caller asked for.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();
        openTask(savedInstanceState.getInt("taskId"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("taskId", ids.get(pager.getCurrentItem()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new SyncStateRunnable(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    /**
     * Shows the task with its neighbours as the pages. A fresh adapter is used each time, so no
     * page keeps the state of another task.
     */
    public void openTask(Integer taskId) {
        adapter = new TaskPagerAdapter(getSupportFragmentManager());
        adapter.setShowCompleted(getIntent().getBooleanExtra("showCompleted", false));
        ids = findPageIds(taskId);
        adapter.setIds(ids);
        pager.setAdapter(adapter);
        pager.setCurrentItem(ids.indexOf(taskId));
    }

    private ArrayList<Integer> findPageIds(int taskId) {
        SharedTask task = mTaskRepository.findById(taskId);
        List<SharedTask> tasks;
        if (getIntent().getBooleanExtra("showCompleted", false)) {
            tasks = mTaskRepository.findAllSorted();
        } else if (getIntent().hasExtra("datesListType")) {
            DatesListType type = DatesListType.fromValue(getIntent().getIntExtra("datesListType", 0));
            tasks = mTaskRepository.findByUser(DateUtils.startMillisForType(type));
        } else if (task.getParent() != null) {
            tasks = mTaskRepository.findOverdueByListId(task.getParent().getTaskId());
        } else {
            tasks = mTaskRepository.findByListId(task.getSharedList().getSharedListId());
        }

        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (SharedTask t : tasks) {
            ids.add(t.getTaskId());
        }
        // A task outside the list it was opened from is shown on its own.
        if (!ids.contains(taskId)) {
            ids.clear();
            ids.add(taskId);
        }
        return ids;
    }

    public void notifyTasksChanged() {
        setResult(Activity.RESULT_OK);
    }

    /**
     * Redraws every page from the store (TaskPagerAdapter refreshes each page it is asked about).
     */
    public void updateDetails() {
        adapter.notifyDataSetChanged();
    }

    public void reloadTask(int taskId) {
        updateDetails();
    }

    public void closeTaskDetails(Integer taskId, boolean changed) {
        if (changed) {
            notifyTasksChanged();
        }
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    void setSyncActive(boolean active) {
        setProgressBarIndeterminateVisibility(active);
    }
}
