/*
 * Opens the description edit dialog, filled with the task's description and aimed at the details
 * fragment. It opens only when the view reports no selection (start and end both -1), so a tap
 * while text is selected does nothing.
 */
package com.fendeno;

import android.view.View;

class DescriptionClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	DescriptionClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	    if (taskDetailsFragment.descriptionView.getSelectionStart() == -1 && taskDetailsFragment.descriptionView.getSelectionEnd() == -1) {
            DescriptionEditDialog d = new DescriptionEditDialog();
            d.setDescription(taskDetailsFragment.task.getDescription());
            d.setTargetFragment(taskDetailsFragment, 0);
            d.show(taskDetailsFragment.getFragmentManager(), "descriptionDialogFragment");
        }
	}
}
