/*
 * With no link on the task, calls the fragment's openLink(null), which shows the link entry dialog
 * empty. Otherwise shows a link options dialog that holds the current link and is aimed at the
 * fragment.
 */
package com.fendeno;

import android.view.View;

class LinkClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	LinkClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
        if (taskDetailsFragment.task.getLink() == null)
        {
        	taskDetailsFragment.openLink(null);
        }
        else
        {
            LinkOptionsDialogFragment d = new LinkOptionsDialogFragment();
            d.setTargetFragment(taskDetailsFragment, 0);
            d.setLink(taskDetailsFragment.task.getLink());
	        d.show(taskDetailsFragment.getFragmentManager(), "linkQuestionDialogFragment");
        }
	}
}
