/*
 * Reloads the task and starts the subtask list activity with the task id as parentId, using
 * request code 1. The fragment's onActivityResult handles code 1 only on RESULT_OK, by notifying
 * the activity and reloading this task.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;

class SubtasksClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	SubtasksClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	    taskDetailsFragment.task = taskDetailsFragment.mTaskRepository.findById(taskDetailsFragment.taskId);
        Intent intent = new Intent(taskDetailsFragment.getTaskDetailsActivity(), TaskDetailsListActivity.class);

        intent.putExtra("parentId", taskDetailsFragment.task.getTaskId());

        taskDetailsFragment.startActivityForResult(intent, 1);
        taskDetailsFragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
	}
}
