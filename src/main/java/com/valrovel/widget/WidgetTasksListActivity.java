/*
 * Carries out the task action chosen on the home-screen widget. onCreate reads the task id and
 * menu type from the launch intent and acts on its action. For a checkbox change it toggles the
 * task through onSelected, either at once or after a confirm dialog. For hide-completed it asks
 * whether to move completed tasks. onSelected switches the task between completed and open, keeps
 * its geofence and repeat copy in step, saves it unsynchronized, notifies the notification bar and
 * finishes; a repeating task at the user's task limit gets a billing dialog instead.
 */
package com.valrovel.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.fendeno.BillingFeatureDialog;
import com.fendeno.ConfirmDialogFragment;
import com.fendeno.CustomDialogFragment;
import com.fendeno.R;
import com.fendeno.ResultListener;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.helpers.TaskListView;
import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

public class WidgetTasksListActivity extends RoboFragmentActivity
		implements ResultListener {

	@Inject
	private GeofenceRequester mGeofenceRequester;
	@Inject
	private UserStore mUserRepository;
	@Inject
	private TaskListView mAlertHelper; 

	@Inject
	SharedTaskStore mSharedTaskRepository;
	@Inject
	TaskHelper mSharedTaskHelper;
	@Inject
	private GeofenceHelper mLocationHelper;
	@Inject
	private GeofenceRemover mGeofenceRemover; 
	@Inject
	Context mContext;
	@Inject
	ProgressController mWidgetHelper;
	@Inject
	SyncHelper mSynchronizeHelper;

	int widgetListId;
	private int taskId;
	ContentMenuType menuType; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window, and so the dialogs shown in it, appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {   
			widgetListId = extras.getInt("widgetListId");
			taskId = extras.getInt("taskId");
			// LIST is used when the intent carries no contentMenuType; fromValue turns the stored
			// int back into the enum.
			menuType = ContentMenuType.LIST;

			if (extras.containsKey("contentMenuType"))
				menuType = ContentMenuType.fromValue(extras.getInt("contentMenuType"));
		}

		if (getIntent().getAction().equals("com.valrovel.widget.CHECKBOX_CHANGE")) {
			if (menuType == ContentMenuType.SHARED) {
				// A zero count for taskId toggles the task at once, and any other count shows
				// ConfirmDialogFragment first. The SHARED branch and the other branch take the
				// same path.
				if (mSharedTaskRepository.countByListIdAndFlag(taskId, false) == 0)
					onSelected(taskId);
				else
					showConfirmCompletedChangeDialog();
			}
			else {
				if (mSharedTaskRepository.countByListIdAndFlag(taskId, false) == 0)
					onSelected(taskId);
				else
					showConfirmCompletedChangeDialog();
			}
		}
		else if (getIntent().getAction().equals("com.valrovel.widget.HIDE_COMPLETED")) {
			CustomDialogFragment alertDialogFragment = new CustomDialogFragment();
			alertDialogFragment.setTitleResId(R.string.message_move_to_completed_title);
			alertDialogFragment.setMessageResId(R.string.message_move_to_completed);
			// Both buttons share dialogClickListener. It is created as a field initializer, which
			// runs when the activity is constructed, so it already exists when onCreate uses it.
			alertDialogFragment.setPositiveButton(R.string.yes, dialogClickListener);
			alertDialogFragment.setNegativeButton(R.string.no, dialogClickListener);

			alertDialogFragment.show(getSupportFragmentManager(), "alertDialogFragment");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the ids and menu type under the same keys the launch extras use.
		outState.putInt("widgetListId", widgetListId);
		outState.putInt("taskId", taskId);
		outState.putInt("contentMenuType", menuType.getValue());
	}

	private void showConfirmCompletedChangeDialog() {
		ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
		confirmDialogFragment.setMessageId(taskId);
		// Passes this activity in as the ResultListener, the interface that declares onSelected
		// and onFinished.
		confirmDialogFragment.setCallback(this);

		confirmDialogFragment.show(getSupportFragmentManager(), "confirmCompletedChangeDialogFragment");
	}

	@Override
	public void onSelected(Integer messageId) {

		// An unknown id changes nothing and leaves the activity open.
		SharedTask task = mSharedTaskRepository.findById(messageId);
		if (task != null) {
			// One timestamp serves as the completion, repeat-change and modification date, so
			// these dates match.
			Long registrationDate = DateUtils.currentSecondUtc();

			if (task.getIsCompleted()) {
				task.setIsCompleted(false);
				task.setCompletionDate(null);

				// Reopening a task that has a location registers its geofence again; completing
				// one removes the geofence by its task id.
				if (task.getIsLocationSet()) {
					Geofence mGeofence = mLocationHelper.createGeofenceForTask(task);
					mGeofenceRequester.setInProgress(false);
					mGeofenceRequester.addGeofence(mGeofence);
				}

				mSharedTaskHelper.restoreTask(task.getParent());
			}
			else {
				// Check if we can add new repeater task
				if (task.getRepeatType() != TaskRepeatType.NONE) {
					User user = mUserRepository.getUser();
					// The limit counts the tasks in the task's own list. For example, a limit of
					// 10 with 10 tasks already there shows the billing dialog and returns before
					// the task, the store or the activity changes.
					int tasksCount = mSharedTaskRepository.countByListId(task.getSharedList().getSharedListId());
					if (user.getMaxCurrentTasks() <= tasksCount) {
						BillingFeatureDialog billingDialogFragment = new BillingFeatureDialog();

						if (menuType == ContentMenuType.SHARED)
							billingDialogFragment.setMessageResId2(R.string.billing_feature_shared_tasks);
						else
							billingDialogFragment.setMessageResId2(R.string.billing_feature_tasks);

						billingDialogFragment.show(getSupportFragmentManager(), "billingDialogFragment");
						return;
					}
				}

				task.setIsCompleted(true);
				task.setCompletionDate(registrationDate);

				if (task.getIsLocationSet()) {
					mGeofenceRemover.setInProgress(false);
					mGeofenceRemover.removeGeofence(task.getTaskId().toString());
				}

				// copyTask receives the task while it still has its repeat type; clearing the type
				// afterwards leaves this completed task non-repeating.
				if (task.getRepeatType() != TaskRepeatType.NONE) {
					mSharedTaskHelper.copyTask(task);
					task.setRepeatType(TaskRepeatType.NONE);
					task.setDateModificationDate(registrationDate);
				}
				
				mAlertHelper.selectTask(messageId);
				mSharedTaskHelper.updateCompletedTask(task);
			}

			// Both branches end here: the task is stamped, flagged unsynchronized and saved, and
			// the task views and notification bar are refreshed before the activity finishes.
			task.setModificationDate(registrationDate);
			task.setIsSynchronize(false);
			mSharedTaskRepository.update6(task);

			mAlertHelper.clearTasks();

			// Notify the notification bar receiver.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
			mContext.sendBroadcast(broadcastIntent);

			mWidgetHelper.hideProgress();

			mSynchronizeHelper.enablePeriodicSync(mContext.getApplicationContext());

			finish();
		}
	}

	@Override
	public void onFinished() {
		finish();
	}

	private DialogInterface.OnClickListener dialogClickListener = new MoveToCompletedClickListener(this);
}
