/*
 * Handles taps on the location row. If a location is set, it shows location options (name and
 * notification type) aimed at the fragment. Otherwise it either shows a billing dialog or starts
 * the location activity for the task with request code 0. The fragment's onActivityResult handles
 * that code by reloading the task and redrawing the location row.
 */
package com.fendeno;

import android.content.Intent;
import android.view.View;

import com.valrovel.model.User;

class LocationClickListener implements View.OnClickListener {
	final TaskDetailsFragment taskDetailsFragment;
	
	LocationClickListener(TaskDetailsFragment task_details_fragment){
		this.taskDetailsFragment = task_details_fragment;
	}

	@Override
	public void onClick(View v) {
	      if (taskDetailsFragment.task.getIsLocationSet()) {
              LocationOptionsDialogFragment d = new LocationOptionsDialogFragment();
              d.setTargetFragment(taskDetailsFragment, 0);
              d.setLocationText(taskDetailsFragment.task.getLocationName());
              d.setNotificationType(taskDetailsFragment.task.getLocationNotificationType());
              d.show(taskDetailsFragment.getFragmentManager(), "locationQuestionDialogFragment");
          }
          else {
              final User user = taskDetailsFragment.mUserRepository.getUser();
              final int locationCount = taskDetailsFragment.mTaskRepository.countCompleted();

              // Blocks only non-pro users whose getMaxLocationReminders is at or below the
              // repository's countCompleted. For example, a limit of 3 with a count of 3 blocks,
              // and a count of 2 goes on.
              if (user.getMaxLocationReminders() <= locationCount && !user.getIsPro()) {
                  BillingFeatureDialog bd = new BillingFeatureDialog();
                  bd.setMessageResId2(R.string.billing_feature_location);
                  bd.show(taskDetailsFragment.getFragmentManager(), "billingDialogFragment");
              }
              else {
                  final Intent intent = new Intent(taskDetailsFragment.getTaskDetailsActivity(), LocationDialogActivity.class);
                  intent.putExtra("taskId", taskDetailsFragment.task.getTaskId());
                  taskDetailsFragment.startActivityForResult(intent, 0);
                  taskDetailsFragment.getTaskDetailsActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
              }
          }
	}
}
