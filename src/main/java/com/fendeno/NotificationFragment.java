/*
 * Shows one task's reminder, with its title, an optional description and either date or location
 * details, and wires the dismiss, open, later, done and four snooze buttons to listener classes.
 * Those listeners read this fragment's package-private fields (taskId, activity, animator and the
 * injected stores and helpers) at click time. Instances come from newInstance, which stores the
 * task id and notification type as arguments; onAttach captures the activity before onCreateView
 * reads them. The later button advances the ViewAnimator, and handleBack steps back from child 1.
 * scheduleSnooze is the step shared by all four snooze intervals.
 */
package com.fendeno;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.enumerator.LocationNotificationType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.helpers.TaskListView;
import com.valrovel.model.SharedTask;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

public class NotificationFragment extends RoboFragment implements BackHandler {
	/**
	 * Values of the notificationType argument; onCreateView compares with ==, and any other value
	 * runs neither the date branch nor the location branch.
	 */
	public static int TYPE_DATE = 0;
	public static int TYPE_LOCATION = 1;

	/**
	 * Injected through RoboGuice, since the class extends RoboFragment; the listener classes in
	 * this package read these fields directly.
	 */
	@Inject
	GeofenceRemover mGeofenceRemover;
	@Inject
	SyncHelper synchronizeHelper;
	@Inject
	TaskHelper taskHelper;
	@Inject
	TaskListView mAlertHelper;
	@Inject
	ProgressController mWidgetHelper;

	@Inject
	SharedTaskStore mTaskRepository;
	@Inject
	UserStore mUserRepository;

	/**
	 * Set in onCreateView; handleBack and NextNotificationListener use it, so they rely on the
	 * view having been created.
	 */
	ViewAnimator animator;
	/**
	 * Set in onAttach with a cast, so the fragment must be attached to a NotificationActivity or a
	 * ClassCastException is thrown.
	 */
	NotificationActivity activity;

	/**
	 * Every button listener looks the task up again by this id instead of keeping a task object.
	 */
	int taskId;
	private int notificationType;

	/**
	 * For example, newInstance(42, TYPE_LOCATION) gives the arguments taskId=42 and
	 * notificationType=1.
	 */
	public static NotificationFragment newInstance(int taskId, int notificationType) {
		NotificationFragment fragment = new NotificationFragment();

		Bundle args = new Bundle(2);
		args.putInt("taskId", taskId);
		args.putInt("notificationType", notificationType);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (NotificationActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments must return a bundle, so the fragment has to be built through newInstance.
		taskId = getArguments().getInt("taskId");
		notificationType = getArguments().getInt("notificationType");
		SharedTask sharedTask = mTaskRepository.findById(taskId);
		// A deleted task shows a toast and finishes the host activity; returning null means no
		// view is created, so animator stays unset.
		if (sharedTask.getIsDeleted() == true) {
			Toast.makeText(getActivity(), getResources().getString(R.string.message_task_hes_been_removed),
							Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return null;
		}
		// Both locale patterns are fetched once; the alert text below joins them as date pattern,
		// space, time pattern.
		String dateFormat = DateUtils.localizedDatePattern();
		String timeFormat = DateUtils.localizedTimePattern();
		View view = inflater.inflate(R.layout.fragment_notification, null);
		Animation alertIn = AnimationUtils.loadAnimation(activity, R.anim.slide_up_backwards);
		view.setAnimation(alertIn);

		animator = (ViewAnimator) view.findViewById(R.id.va_buttons);

		TextView title = (TextView) view.findViewById(R.id.txt_title);
		title.setText(sharedTask.getTitle());

		TextView description = (TextView) view.findViewById(R.id.txt_description);
		// A null description and an empty one both hide the field instead of showing a blank line.
		if (sharedTask.getDescription() != null && sharedTask.getDescription().length() > 0) {
			description.setText(sharedTask.getDescription());
		} else {
			description.setVisibility(View.GONE);
		}

		TextView dueDate = (TextView) view.findViewById(R.id.txt_due_date);
		TextView alertDate = (TextView) view.findViewById(R.id.txt_alert_date);
		TextView locationType = (TextView) view.findViewById(R.id.txt_location_type);
		TextView location = (TextView) view.findViewById(R.id.txt_location);
		LinearLayout dueDateLayout = (LinearLayout) view.findViewById(R.id.ll_due_date);
		LinearLayout alertDateLayout = (LinearLayout) view.findViewById(R.id.ll_alert_date);
		LinearLayout locationLayout = (LinearLayout) view.findViewById(R.id.ll_location);
		LinearLayout dateDividerLayout = (LinearLayout) view.findViewById(R.id.ll_date_divider);

		if (notificationType == TYPE_DATE) {
			locationLayout.setVisibility(View.GONE); // Location is never shown for date notifications
			if (sharedTask.getIsDueSet() == true) {
				// The due date uses the UTC formatter with the date-only pattern, while the alert
				// text uses formatDate with date and time.
				dueDate.setText(DateUtils.formatDateUtc(sharedTask.getDueDate(), dateFormat));
			} else {
				dueDateLayout.setVisibility(View.GONE);
				dateDividerLayout.setVisibility(View.GONE);
			}
			// The snooze time is shown when one is set; otherwise the task's alert date is shown.
			if (sharedTask.getSnoozeDate() != null) {
				alertDate.setText(DateUtils.formatDate(sharedTask.getSnoozeDate(), dateFormat + " " + timeFormat));
			} else {
				alertDate.setText(DateUtils.formatDate(sharedTask.getAlertDate(), dateFormat + " " + timeFormat));
			}
		}
		if (notificationType == TYPE_LOCATION) {
			locationLayout.setVisibility(View.VISIBLE);
			dueDateLayout.setVisibility(View.GONE); // Due date is never shown for location notifications
			alertDateLayout.setVisibility(View.GONE); // Alert date is never shown for location notifications
			dateDividerLayout.setVisibility(View.GONE);
			// This local variable hides the int field of the same name; it holds the enum resolved
			// from the task's stored key, and its label is shown.
			LocationNotificationType notificationType = LocationNotificationType.fromKey(sharedTask
							.getLocationNotificationType());
			locationType.setText(notificationType.getLabel(activity));
			location.setText(sharedTask.getLocationName());
		}

		LinearLayout snoozeDismissButton = (LinearLayout) view.findViewById(R.id.ll_snooze_dismiss);
		// Each listener gets this fragment and reads its fields only when clicked.
		snoozeDismissButton.setOnClickListener(new NotificationDismissListener(this));

		LinearLayout snoozeOpenButton = (LinearLayout) view.findViewById(R.id.ll_snooze_open);
		snoozeOpenButton.setOnClickListener(new TaskOpenListener(this));

		LinearLayout snoozeLaterButton = (LinearLayout) view.findViewById(R.id.ll_snooze_later);
		snoozeLaterButton.setOnClickListener(new NextNotificationListener(this));

		LinearLayout snoozeDoneButton = (LinearLayout) view.findViewById(R.id.ll_snooze_done);
		snoozeDoneButton.setOnClickListener(new TaskDoneListener(this));

		// The four snooze listeners differ only in the millisecond interval they pass to
		// scheduleSnooze: 5 minutes, 15 minutes, 1 hour and 24 hours.
		Button snoozeFiveMinutesButton = (Button) view.findViewById(R.id.btn_snooze_5_minutes);
		snoozeFiveMinutesButton.setOnClickListener(new SnoozeFiveMinutesListener(this));

		Button snoozeFifteenMinutesButton = (Button) view.findViewById(R.id.btn_snooze_15_minutes);
		snoozeFifteenMinutesButton.setOnClickListener(new SnoozeFifteenMinutesListener(this));

		Button snoozeOneHourButton = (Button) view.findViewById(R.id.btn_snooze_1_hour);
		snoozeOneHourButton.setOnClickListener(new SnoozeOneHourListener(this));

		Button snoozeOneDayButton = (Button) view.findViewById(R.id.btn_snooze_24_hours);
		snoozeOneDayButton.setOnClickListener(new SnoozeOneDayListener(this));

		return view;
	}

	@Override
	public boolean handleBack() {
		// Child 1 is reached through NextNotificationListener; leaving it uses the mirrored
		// slides, and on any other child false is returned so the caller handles back.
		if (animator.getDisplayedChild() == 1) {
			Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.left_slide_in);
			Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.right_slide_out);
			animator.setInAnimation(inAnimation);
			animator.setOutAnimation(outAnimation);
			animator.showPrevious();

			return true;
		}
		return false;
	}

	/**
	 * Adds the interval in milliseconds to the current UTC minute: if currentMinuteUtc returns T,
	 * the 15-minute button stores T + 900000. Tasks with a location get a fresh alert date instead
	 * of a snooze date; all others keep their alert date and get only a snooze date.
	 */
	final void scheduleSnooze(long timeInterval) {
		long currentTime = DateUtils.currentMinuteUtc();
		SharedTask sharedTask = mTaskRepository.findById(taskId);
		if (sharedTask.getIsLocationSet()) {
			sharedTask.setAlertDate(currentTime + timeInterval);
			sharedTask.setIsAlertSet(true);
			// Both modification dates are stamped with the current UTC second when the alert date
			// changes.
			sharedTask.setDateModificationDate(DateUtils.currentSecondUtc());
			sharedTask.setPersonalValuesModificationDate(DateUtils.currentSecondUtc());
			// Clearing the snooze date means onCreateView shows the new alert date for this task.
			sharedTask.setSnoozeDate(null);
			sharedTask.setIsNotified(false);
		} else {
			sharedTask.setSnoozeDate(currentTime + timeInterval);
			// Both branches reset isNotified to false, the opposite of what the dismiss and open
			// listeners set.
			sharedTask.setIsNotified(false);
		}
		// Callers run selectTask before this and showNextTask after it.
		mTaskRepository.update6(sharedTask);
		synchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
		mAlertHelper.clearTasks();
	}

}
