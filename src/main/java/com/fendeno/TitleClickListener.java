/*
 * Opens the title edit dialog, filled with the title and aimed at the fragment, only when the
 * title view has no selection (start and end both -1). The fragment's onTitleEntered saves only a
 * non-null, changed title.
 */
package com.fendeno;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	TitleClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	    if (taskDetailsFragment.titleView.getSelectionStart() == -1 && taskDetailsFragment.titleView.getSelectionEnd() == -1) {
            TitleEditDialog d = new TitleEditDialog();
            d.setTitle(taskDetailsFragment.task.getTitle());
            d.setTargetFragment(taskDetailsFragment, 0);
            d.show(taskDetailsFragment.getFragmentManager(), "titleDialogFragment");
        }
	}
}
