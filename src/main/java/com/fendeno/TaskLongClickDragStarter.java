/*
 * Starts dragging a task row on long click, unless the latest list already holds as many tasks as
 * the user's limit, in which case the billing dialog is shown. Otherwise it holds off refreshes,
 * rebuilds the adapter from all rows while keeping the scroll position, starts a platform drag
 * with the row view as local state and hides that view.
 */
package com.fendeno;

import android.content.ClipData;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.items.TreeNode;
import com.valrovel.model.User;

final class TaskLongClickDragStarter implements View.OnLongClickListener {

    final DatesContentFragment fragment;

    TaskLongClickDragStarter(final DatesContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(final View view) {

    	// Find if maximum task number reached.
    	int listId = fragment.mTaskListRepository.findLatest().getSharedListId();
    	User user = fragment.mUserRepository.getUser();
        int userTasksCount = fragment.mTaskRepository.countByListId(listId);
        
        // Check if user has open task allowed.
        if (user.getMaxCurrentTasks() <= userTasksCount) {
        	
        	// Show billing dialog.
            // Create and show the dialog.
            BillingFeatureDialog billingFragment = new BillingFeatureDialog();
            billingFragment.setMessageResId2(R.string.billing_feature_tasks);
            FragmentManager ft = fragment.getActivity().getSupportFragmentManager();
            
            // Display as a dialog.
            billingFragment.show(ft, "billingDialogFragment");
        	// Returning true consumes the long click, so no drag starts.
        	return true;
        }
        	
        // Fire up drag.
        fragment.shouldRefresh = false;
        fragment.taskList.showOptionsRow();
        fragment.mActivityHelper.onActivityStarted(fragment.getMainActivity());
        
        int firstVisible = fragment.taskList.getFirstVisiblePosition();
		View firstVisibleView = fragment.taskList.getChildAt(0);
		// Keeping the first child's top preserves a partly scrolled row's pixel offset after the
		// adapter is replaced.
		int offSet = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
        
		// Refresh list.
		fragment.rows = fragment.buildRows(true); // Get all tasks.
		fragment.datesAdapter = new TaskListAdapter2<TreeNode>(fragment.getMainActivity(), fragment,
				R.layout.row_task, fragment.rows);

		fragment.taskList.setAdapter(fragment.datesAdapter);
		fragment.taskList.invalidate();
        
        fragment.taskList.setSelectionFromTop(firstVisible, offSet);
		
        // start drag flow.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        // The clip data is empty; the drag listeners shown read only pointer positions, never this
        // payload.
        view.startDrag(data, shadowBuilder, view, 0);
        view.setVisibility(View.GONE);
        return false;
    }
}
