package com.fendeno;

import android.view.View;

class CompleteClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	CompleteClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	    taskDetailsFragment.task = taskDetailsFragment.mTaskRepository.findById(taskDetailsFragment.taskId);

	    // When countSubtasksByState with false returns zero, the toggle runs directly through
	    // onSelected. Otherwise ConfirmDialogFragment asks first, with this fragment as its target.
	    if (taskDetailsFragment.mTaskRepository.countByListIdAndFlag(taskDetailsFragment.task.getTaskId(), false) == 0)
	    {
            taskDetailsFragment.onSelected(taskDetailsFragment.task.getTaskId());
        }
        else
        {
            ConfirmDialogFragment d = new ConfirmDialogFragment();
            d.setMessageId(taskDetailsFragment.task.getTaskId());
            d.setTargetFragment(taskDetailsFragment, 0);
            d.show(taskDetailsFragment.getFragmentManager(), "completeDialogFragment");
        }
	}
}
