/*
 * Shows one task's details and applies the edits made from them. Each row has a small listener
 * class that holds this fragment and opens a dialog or activity aimed back here. The matching
 * callback reloads the task by taskId, changes fields, stamps a modification time, marks the task
 * unsynchronized and saves it with update6. Most callbacks then update their view, hide progress,
 * re-enable periodic sync and notify the activity. The listener classes read the package-private
 * fields task, taskId and the stores directly, so task must be loaded in onCreate before any view
 * or click uses it.
 */
package com.fendeno;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovel.adapter.Refreshable;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.helpers.TaskListView;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.view.DateTextView;
import com.valrovel.view.LocationTextView;
import com.valrovel.view.TwoStateTextView;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class TaskDetailsFragment extends RoboFragment implements
        Refreshable,
        ResultListener,
        DescriptionEditCallback,
        TaskDateListener,
        LinkDialogListener,
        LinkOptionsListener,
        LocationOptionsListener,
        TaskRepeatSelectionListener,
        ListSelectionCallback,
        TitleEditCallback,
        ResultCallback {

    /**
     * onSelected calls selectTask on this before saving a completion and clearTasks after any
     * toggle. onResult also calls clearTasks after saving a new alert date.
     */
    @Inject
    private TaskListView mAlertHelper;

    /**
     * Package-private because LocationClickListener reads it directly; making it private would
     * break that class.
     */
    @Inject
    UserStore mUserRepository;

    /**
     * Read directly by several listener classes, so it cannot be private. Most edit paths call
     * findById before changing anything, so changes start from the stored row.
     */
    @Inject
    SharedTaskStore mTaskRepository;

    @Inject
    private SharedListStore mTaskListRepository;

    @Inject
    ProgressController mWidgetHelper;

    @Inject
    TaskHelper mTaskHelper;

    @Inject
    private GeofenceHelper mLocationHelper;

    /**
     * Works with mGeofenceRequester. onSelected and onClear remove the geofence keyed by the task
     * id string, and onSelected adds one again when a completed task with a location is reopened.
     */
    @Inject
    private GeofenceRemover mGeofenceRemover;

    @Inject
    private GeofenceRequester mGeofenceRequester;

    @Inject
    SyncHelper mSynchronizeHelper;

    @InjectView(R.id.taskDetailsParentTitle)
    private TextView parentTitleView;

    @InjectView(R.id.taskDetailsSubtasks)
    private TextView subtasksView;

    @InjectView(R.id.taskDetailsComplete)
    private ImageButton completeButton;

    /**
     * Package-private so TitleClickListener can check its selection before opening the title
     * editor.
     */
    @InjectView(R.id.taskDetailsTitle)
    TextView titleView;

    /**
     * Package-private so DescriptionClickListener can check its selection before opening the
     * description editor.
     */
    @InjectView(R.id.taskDetailsDescription)
    TwoStateTextView descriptionView;

    @InjectView(R.id.taskDetailsDueDate)
    private DateTextView dueDateView;

    @InjectView(R.id.taskDetailsAlertDate)
    private DateTextView alertDateView;

    @InjectView(R.id.taskDetailsRepeat)
    private TwoStateTextView repeatView;

    @InjectView(R.id.taskDetailsLocation)
    private LocationTextView locationView;

    @InjectView(R.id.taskDetailsLink)
    private TwoStateTextView linkView;

    @InjectView(R.id.taskDetailsButtons)
    private LinearLayout buttonsLayout;

    @InjectView(R.id.taskDetailsListButton)
    private ImageButton listButton;

    @InjectView(R.id.taskDetailsDeleteButton)
    private ImageButton deleteButton;

    /**
     * Set once in onCreate: the weekday date pattern for due dates and the localized date-time
     * pattern for alerts.
     */
    private String dueDateFormat;
    private String alertDateFormat;
    /**
     * Read from the arguments or saved state. When true, a completion toggle in onSelected closes
     * the details instead of redrawing them.
     */
    private boolean completed;
    
    /**
     * Stored under the key sharedTaskId in both the arguments and the saved state. It stays 0
     * until onCreate reads it.
     */
    int taskId = 0;

    /**
     * Null until onCreate. Every show method dereferences it, and most edit paths replace it with
     * a fresh copy from the repository.
     */
    SharedTask task = null;

    /**
     * Stores the id and flag under the same keys that onCreate and onSaveInstanceState use, so a
     * new fragment and a restored one read the same Bundle layout.
     */
    public final static TaskDetailsFragment newInstance(int taskId, boolean completed) {
        final TaskDetailsFragment f = new TaskDetailsFragment();

        final Bundle args = new Bundle(2);
        args.putInt("sharedTaskId", taskId);
        args.putBoolean("isDetailsCompleted", completed);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so the arguments Bundle is read in its place
        // for both keys.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        this.dueDateFormat = DateUtils.weekdayDatePattern();
        this.alertDateFormat = DateUtils.localizedDateTimePattern();
        taskId = savedInstanceState.getInt("sharedTaskId");
        completed = savedInstanceState.getBoolean("isDetailsCompleted");
        
        // Loaded here so task is set before onViewCreated and before any listener reads it.
        task = mTaskRepository.findById(taskId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sharedTaskId", taskId);
        outState.putBoolean("isDetailsCompleted", completed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills every row from the cached task, then attaches listeners last. Which listeners are
        // attached depends on getIsMovedToCompleted.
        showParentTitle();
        showCompleteState();
        showTitle();
        showSubtasksCount();
        showDescription();
        showDates();
        showLocation();
        showLink();
        showButtons();
        setClickListeners();
    }

    @Override
    public void refresh() {
        // Re-reads by the cached task's own id. Unlike onViewCreated, it skips description,
        // location, link, buttons and listeners, so those rows keep what they showed.
        task = mTaskRepository.findById(task.getTaskId().intValue());

        showParentTitle();
        showCompleteState();
        showTitle();
        showSubtasksCount();
        showDates();
    }

    /**
     * Casts the host activity. The fragment and every listener assume a TaskDetailsActivity host,
     * and any other host throws ClassCastException on first use.
     */
    final TaskDetailsActivity getTaskDetailsActivity() {
        return (TaskDetailsActivity)getActivity();
    }

    // View Listener
    private View.OnClickListener parentClickListener = new ParentClickListener(this);
    /**
     * These objects are built during construction, before injection and onCreate. They only read
     * the fragment's fields when clicked, by which time task has been loaded.
     */
    private View.OnClickListener subtasksClickListener = new SubtasksClickListener(this);
    private View.OnClickListener completeClickListener = new CompleteClickListener(this);
    private View.OnClickListener titleClickListener = new TitleClickListener(this);
    private View.OnClickListener descriptionClickListener = new DescriptionClickListener(this);
    private View.OnClickListener dueDateClickListener = new DueDateClickListener(this);
    private View.OnClickListener alertDateClickListener = new AlertDateClickListener(this);
    private View.OnClickListener repeatClickListener = new RepeatClickListener(this);
    private View.OnClickListener locationClickListener = new LocationClickListener(this);
    private View.OnClickListener linkClickListener = new LinkClickListener(this);
    private View.OnClickListener listClickListener = new ListClickListener(this);

    private View.OnClickListener deleteClickListener = new TaskDeleteClickListener(this);

    // View

    private void showParentTitle() {
        // With no parent, the row is hidden and its text cleared, so a refresh does not leave an
        // earlier parent's title behind.
        final SharedTask parentTask = task.getParent();

        if (parentTask != null) {
            this.parentTitleView.setVisibility(View.VISIBLE);
            this.parentTitleView.setText(parentTask.getTitle());
        } else {
            this.parentTitleView.setVisibility(View.GONE);
            this.parentTitleView.setText(null);
        }
    }

    private void showCompleteState() {
        this.completeButton.setSelected(task.getIsCompleted());
    }

    private void showTitle() {
        this.titleView.setText(task.getTitle());
    }

    private void showSubtasksCount() {
        // The number shown is getMaxPosition for this taskId, placed after the localized label and
        // one space; a value of 3 gives the label, a space, then 3.
        int subtaskCount = mTaskRepository.getMaxPosition(taskId);

        this.subtasksView.setText(getTaskDetailsActivity().getString(R.string.subtasks)  + " " + subtaskCount);
    }

    private void showDescription() {
    	descriptionView.setText(task.getDescription());
    }

    private void showDates() {
        final Long alertDate = task.getAlertDate();
        final Long dueDate = task.getDueDate();
        final TaskRepeatType repeatType = task.getRepeatType();

        // The repeat label shows the chosen repeat type and is cleared when there is none. This
        // method only ever hides the row and never makes it visible.
        if (repeatType != TaskRepeatType.NONE) {
            repeatView.setText(repeatType.getTitle(getTaskDetailsActivity()));
        }
        else {
            repeatView.setText(null);
        }

        this.alertDateView.setDateFormat(this.alertDateFormat);
        this.alertDateView.setDate(alertDate);

        this.dueDateView.setUTC(true); // due date is shown in UTC
        this.dueDateView.setDateFormat(dueDateFormat);
        this.dueDateView.setDate(dueDate);

        // A shared list hides the row whatever the dates are. On a private list it is hidden only
        // when both alert and due date are null; otherwise the visibility is left as earlier code
        // set it.
        if (task.getSharedList().getIsShared()) {
            repeatView.setVisibility(View.GONE);
        }
        else if (alertDate == null && dueDate == null) {
            repeatView.setVisibility(View.GONE);
        }
    }

    private void showLocation() {
        locationView.setLocation(task.getLocationName(), task.getLocationNotificationType());
    }

    private void showLink() {
        linkView.setText(task.getLink());
    }

    private void showButtons() {
        // Tasks moved to completed lose the whole button bar. Tasks in a shared list lose only the
        // list button.
        if (task.getIsMovedToCompleted()) {
        	buttonsLayout.setVisibility(View.GONE);
        } else {
        	buttonsLayout.setVisibility(View.VISIBLE);
        }

        if (task.getSharedList().getIsShared()) {
        	listButton.setVisibility(View.GONE);
        } else {
        	listButton.setVisibility(View.VISIBLE);
        }
    }

    private void setClickListeners() {
        // A task moved to completed gets only the parent and delete listeners. Its other rows stay
        // without listeners, so no edit dialog can open from them.
        if (task.getIsMovedToCompleted()) {
            parentTitleView.setOnClickListener(parentClickListener);
            deleteButton.setOnClickListener(deleteClickListener);
        }
        else {
            parentTitleView.setOnClickListener(parentClickListener);
            subtasksView.setOnClickListener(subtasksClickListener);
            completeButton.setOnClickListener(completeClickListener);
            titleView.setOnClickListener(titleClickListener);
            descriptionView.setOnClickListener(descriptionClickListener);
            dueDateView.setOnClickListener(dueDateClickListener);
            alertDateView.setOnClickListener(alertDateClickListener);
            repeatView.setOnClickListener(repeatClickListener);
            locationView.setOnClickListener(locationClickListener);
            linkView.setOnClickListener(linkClickListener);
            deleteButton.setOnClickListener(deleteClickListener);
            listButton.setOnClickListener(listClickListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 comes from the location activity, started by LocationClickListener and onEdit.
        // It is handled for any result code: the task is reloaded and only the location row is
        // redrawn.
        if (requestCode == 0)
        {
            task = mTaskRepository.findById(taskId);
            locationView.setLocation(task.getLocationName(), task.getLocationNotificationType());

            TaskDetailsActivity act = getTaskDetailsActivity();
            act.notifyTasksChanged();
            mSynchronizeHelper.enablePeriodicSync(act.getApplicationContext());
        }
        else if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // subtask request and result ok
        	TaskDetailsActivity act = getTaskDetailsActivity();
        	act.notifyTasksChanged();
            act.reloadTask(taskId);
        }
    }

    // ResultListener
    @Override
    public void onSelected(Integer result) {
        // Toggles completion of the task with this id. Reopening clears the completion date and
        // moved flag, adds a geofence again when a location is set, and passes the parent to
        // restoreTask. Completing may first be stopped by the billing check. It then stamps the
        // date, may move the task to completed, drops its geofence and, for repeating tasks,
        // copies the task and clears the original's repeat type.
        if (result != null) {
            SharedTask completedTask = mTaskRepository.findById(result.intValue());
            SharedList list = completedTask.getSharedList();

            if (completedTask != null && list != null) {
                // One timestamp serves as the completion, date-modification and modification date,
                // so they all match.
                Long now = DateUtils.currentSecondUtc();

                if (completedTask.getIsCompleted()) {
                    completedTask.setIsCompleted(false);
                    completedTask.setCompletionDate(null);
                    completedTask.setIsMovedToCompleted(false);

                    if (completedTask.getIsLocationSet()) {
                        Geofence geofence = mLocationHelper.createGeofenceForTask(completedTask);
                        mGeofenceRequester.setInProgress(false);
                        mGeofenceRequester.addGeofence(geofence);
                    }
                    
                    mTaskHelper.restoreTask(completedTask.getParent());
                }
                else {
                    User user = mUserRepository.getUser();

                    // Only repeating tasks are checked, since those are the ones copied below.
                    // With getMaxCurrentTasks 50 and a list count of 50, the dialog shows and the
                    // method returns before anything is saved.
                    if (completedTask.getRepeatType() != TaskRepeatType.NONE) {
                        final int listCount = mTaskRepository.countByListId(list.getSharedListId());

                        if (user.getMaxCurrentTasks() <= listCount) {
                            BillingFeatureDialog bd = new BillingFeatureDialog();

                            if (list.getIsShared()) {
                                bd.setMessageResId2(R.string.billing_feature_shared_tasks);
                            }
                            else {
                                bd.setMessageResId2(R.string.billing_feature_tasks);
                            }

                            bd.show(getFragmentManager(), "billingDialogFragment");
                            return;
                        }
                    }

                    completedTask.setIsCompleted(true);
                    completedTask.setCompletionDate(now);

                    if (user.getAutoMoveToCompleted()) {
                        completedTask.setIsMovedToCompleted(true);
                    }

                    if (completedTask.getIsLocationSet()) {
                        mGeofenceRemover.setInProgress(false);
                        mGeofenceRemover.removeGeofence(completedTask.getTaskId().toString());
                    }

                    if (completedTask.getRepeatType() != TaskRepeatType.NONE) {
                        // The copy is made while the task still has its repeat type, and only then
                        // is the original's repeat type set to NONE.
                        mTaskHelper.copyTask(completedTask);
                        completedTask.setRepeatType(TaskRepeatType.NONE);
                        completedTask.setDateModificationDate(now);
                    }

                    mAlertHelper.selectTask(result.intValue());
                    mTaskHelper.updateCompletedTask(completedTask);
                }

                // Both branches reach this point: any toggle bumps the modification date and marks
                // the task unsynchronized before the single save.
                completedTask.setModificationDate(now);
                completedTask.setIsSynchronize(false);

                mTaskRepository.update6(completedTask);
                mAlertHelper.clearTasks();

                // Sends the same broadcast action that onDueDateSelected sends after a due-date
                // change.
                Intent intent = new Intent();
                intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
                getActivity().sendBroadcast(intent);

                mWidgetHelper.hideProgress();
                TaskDetailsActivity act = getTaskDetailsActivity();
                mSynchronizeHelper.enablePeriodicSync(act.getApplicationContext());
                act.notifyTasksChanged();

                // In completed-details mode the screen closes after the toggle; otherwise the
                // activity redraws the details.
                if (completed) {
                    act.closeTaskDetails(completedTask.getTaskId(), true);
                }
                else {
                    act.updateDetails();
                }
            }
        }
    }

    @Override
    public void onFinished() { }

    // TitleEditCallback
    @Override
    public void onTitleEntered(String title) {
        // Checked against the cached task before reloading. A null title or unchanged text does
        // nothing, not even a save.
        if (title != null && !title.equals(task.getTitle())) {
            task = mTaskRepository.findById(taskId);

            final long currentUtc = DateUtils.currentSecondUtc();
            task.setTitle(title);
            task.setModificationDate(currentUtc);
            task.setIsSynchronize(false);

            mTaskRepository.update6(task);

            titleView.setText(title);

            mWidgetHelper.hideProgress();
            mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
            getTaskDetailsActivity().updateDetails();
            getTaskDetailsActivity().notifyTasksChanged();
        }
    }

    // DescriptionEditCallback
    @Override
    public void onDescriptionEntered(String description) {
    	task = mTaskRepository.findById(taskId);
    	// TextUtils.equals treats two nulls as equal, so a null description replacing a null one
    	// saves nothing. Unlike the title, a null description is accepted and stored.
    	if (!TextUtils.equals(task.getDescription(), description)) {
        	final long currentUtc = DateUtils.currentSecondUtc();
        	task.setDescription(description);
        	task.setModificationDate(currentUtc);
        	task.setIsSynchronize(false);

        	mTaskRepository.update6(task);

        	descriptionView.setText(description);
        	
        	mWidgetHelper.hideProgress();
            mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
            getTaskDetailsActivity().notifyTasksChanged();
        }
    }

    // TaskDateListener
    @Override
    public void onDueDateSelected(Long newDueDateValue) {
        // Applies addZoneOffset to the picked value, the reverse of the removeZoneOffset
        // DueDateClickListener uses before opening the picker. A null result clears the due date
        // below.
        final Long newDueDate = DateUtils.addZoneOffset(newDueDateValue);

        task = mTaskRepository.findById(taskId);
        final Long oldDueDate = task.getDueDate();

        // A null old date always takes this branch, whatever the new value is.
        if (oldDueDate == null || !oldDueDate.equals(newDueDate)) {
            final long currentUtc = DateUtils.currentSecondUtc();

            task.setDueDate(newDueDate);
            task.setIsDueSet(newDueDate != null);
            task.setDateModificationDate(currentUtc);
            task.setIsSynchronize(false);

            // Clearing the due date also sets the repeat type to NONE and hides the row, even if
            // an alert remains. Setting a due date shows the row unless the task's list is shared.
            if (!task.getIsDueSet()) {
                task.setRepeatType(TaskRepeatType.NONE);
                repeatView.setVisibility(View.GONE);
            }
            else if (!task.getSharedList().getIsShared()) {
                repeatView.setVisibility(View.VISIBLE);
            }

            mTaskRepository.update6(task);

            dueDateView.setDate(newDueDate);

            Intent intent = new Intent();
            intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            getActivity().sendBroadcast(intent);

            mWidgetHelper.hideProgress();
            mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
            getTaskDetailsActivity().notifyTasksChanged();
        }
    }

    @Override
    public void onResult(Long newAlertDateValue) {
        // The alert date is stored exactly as received; no zone offset is applied, unlike the due
        // date.
        final Long newAlertDate = newAlertDateValue;

        task = mTaskRepository.findById(taskId);
        final Long oldAlertDate = task.getAlertDate();

        if (oldAlertDate == null || !oldAlertDate.equals(newAlertDate)) {
            final long currentUtc = DateUtils.currentSecondUtc();

            // Any change also clears the snooze date and the notified flag. It stamps the
            // personal-values modification date instead of the general one.
            task.setIsAlertSet(newAlertDate != null);
            task.setAlertDate(newAlertDate);
            task.setSnoozeDate(null);
            task.setIsNotified(false);
            task.setPersonalValuesModificationDate(currentUtc);
            task.setIsSynchronize(false);

            // Repeat is dropped only when neither an alert nor a due date remains. For example,
            // removing the alert while a due date is set keeps the repeat type.
            if (!task.getIsAlertSet() && !task.getIsDueSet()) {
                task.setRepeatType(TaskRepeatType.NONE);
                repeatView.setVisibility(View.GONE);
            }
            else if (!task.getSharedList().getIsShared()) {
                repeatView.setVisibility(View.VISIBLE);
            }

            mTaskRepository.update6(task);

            alertDateView.setDate(newAlertDate);
            mAlertHelper.clearTasks();

            mWidgetHelper.hideProgress();
            mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
            getTaskDetailsActivity().notifyTasksChanged();
        }
    }

    // TaskRepeatSelectionListener
    @Override
    public void onRepeatTypeSelected(TaskRepeatType selectedRepeatType) {
        // Compared with the cached task first; the reload and save happen only when the type
        // differs.
        if (!task.getRepeatType().equals(selectedRepeatType)) {
            task = mTaskRepository.findById(taskId);

            final Long currentUtc = DateUtils.currentSecondUtc();

            task.setRepeatType(selectedRepeatType);
            task.setDateModificationDate(currentUtc);
            task.setIsSynchronize(false);

            mTaskRepository.update6(task);

            final TaskDetailsActivity act = getTaskDetailsActivity();

            if (selectedRepeatType != TaskRepeatType.NONE) {
                repeatView.setText(selectedRepeatType.getTitle(act));
            }
            else {
                repeatView.setText(null);
            }

            mWidgetHelper.hideProgress();
            mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
            getTaskDetailsActivity().notifyTasksChanged();
        }
    }

    @Override
    public void onClear() {
        // Clears the location with an empty name rather than null. It saves, then removes the
        // geofence keyed by the task id string, the same key onSelected uses.
        final long currentUtc = DateUtils.currentSecondUtc();
    	task = mTaskRepository.findById(taskId);
    	task.setLocationName("");
    	task.setIsLocationSet(false);
    	task.setPersonalValuesModificationDate(currentUtc);
    	task.setIsSynchronize(false);

    	mTaskRepository.update6(task);

    	locationView.setLocation(task.getLocationName(), task.getLocationNotificationType());

    	mGeofenceRemover.removeGeofence(task.getTaskId().toString());

    	mWidgetHelper.hideProgress();
        mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
        getTaskDetailsActivity().notifyTasksChanged();
    }

    @Override
    public void onEdit() {
        // Starts the location activity with request code 0, as LocationClickListener does, so
        // onActivityResult redraws the location row afterwards.
        final Intent intent = new Intent(getTaskDetailsActivity(), LocationDialogActivity.class);

        intent.putExtra("taskId", task.getTaskId());

        startActivityForResult(intent, 0);
        getTaskDetailsActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
    }

    @Override
    public void editLink(String link) {
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        startActivity(intent);
    }
    
    @Override
    public void openLink(String link) {
    	// Shows the link entry dialog with the given link, aimed at this fragment.
    	// LinkClickListener passes null when the task has no link.
    	LinkDialogFragment linkDialog = new LinkDialogFragment();
        linkDialog.setLink(link);
        linkDialog.setTargetFragment(this, 0);
    	linkDialog.show(getFragmentManager(), "linkDialogFragment");
    }
    
    @Override
    public void setLink(String link) {
        // Compared with the cached task before reloading. TextUtils.equals lets null match null,
        // so removing an absent link saves nothing.
        if (!TextUtils.equals(task.getLink(), link)) {
            task = mTaskRepository.findById(taskId);

            final long currentUtc = DateUtils.currentSecondUtc();
        	task.setLink(link);
        	task.setModificationDate(currentUtc);
        	task.setIsSynchronize(false);

        	mTaskRepository.update6(task);

            linkView.setText(link);

            mWidgetHelper.hideProgress();
            mSynchronizeHelper.enablePeriodicSync(getTaskDetailsActivity().getApplicationContext());
            getTaskDetailsActivity().notifyTasksChanged();
        }
    }

    // ListSelectionCallback

    @Override
    public void onListSelected(int listId) {
    	task = mTaskRepository.findById(taskId);
        SharedList list = mTaskListRepository.findById(listId);
    	User user = mUserRepository.getUser();

        int listCount = mTaskRepository.countByListId(listId);

        // The move is refused with a billing dialog when the target list's count is at or above
        // getMaxCurrentTasks. The message differs for shared and private lists.
        if (user.getMaxCurrentTasks() <= listCount) {
            BillingFeatureDialog d = new BillingFeatureDialog();

            if (list.getIsShared()) {
                d.setMessageResId2(R.string.billing_feature_shared_tasks);
            }
            else {
                d.setMessageResId2(R.string.billing_feature_tasks);
            }

            d.show(getActivity().getSupportFragmentManager(), "billingDialogFragment");
        }
        else {
            final long currentUtc = DateUtils.currentSecondUtc();
            double listPosition = mTaskRepository.getMinDuration(listId);
            task.setSharedList(list);
            // The position is the list's getMinDuration minus 10 plus getCompletionRate; 100 and
            // 0.5 give 90.5. Depth 0 and a null parent leave the task with no parent in the new
            // list.
            task.setPosition(listPosition - 10 + mTaskHelper.getCompletionRate());
            task.setDepth(0);
            task.setParent(null);
            task.setModificationDate(currentUtc);
            task.setPositionModificationDate(currentUtc);
            task.setIsSynchronize(false);

            mTaskRepository.update6(task);
            // The task is saved first, then attachTaskToList gets the same timestamp, so one
            // modification time covers the whole move.
            mTaskHelper.attachTaskToList(task, list, currentUtc);

            mWidgetHelper.hideProgress();
            TaskDetailsActivity act = getTaskDetailsActivity();
            mSynchronizeHelper.enablePeriodicSync(act.getApplicationContext());
            act.notifyTasksChanged();
            // A successful move always closes the details, whatever the completed flag is.
            act.closeTaskDetails(task.getTaskId(), true);
        }
    }

    
    /**
     * Delete confirmation handler bound to this fragment when it is built; package-private so
     * classes in this package can read it.
     */
    DialogInterface.OnClickListener deleteConfirmListener = new DeleteConfirmListener(this);
}
