package com.fendeno;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.valrovel.helpers.AccountProvider;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

/**
 * The subtasks of one task ("parentId"), as a TaskListFragment tree. Any change makes the result
 * RESULT_OK, so the details screen reloads the task.
 */
public class TaskDetailsListActivity extends RoboFragmentActivity {

    @Inject
    AccountProvider accountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            TaskListFragment fragment = new TaskListFragment();
            Bundle args = new Bundle();
            args.putInt("parentId", getIntent().getIntExtra("parentId", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new SyncStatusRunnable2(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    /**
     * The subtask list shows its task actions in this menu (TaskListFragment.onPrepareOptionsMenu).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_task_details_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onTasksChanged() {
        setResult(Activity.RESULT_OK);
    }

    /**
     * This screen has no drawer; the screen below refreshes its own once the result is OK.
     */
    public void refreshDrawer() {
        onTasksChanged();
    }

    void showSyncState(boolean active) {
        setProgressBarIndeterminateVisibility(active);
    }
}
