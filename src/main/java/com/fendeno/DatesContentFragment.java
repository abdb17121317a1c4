/*
 * Shows the tasks that fall in one date range (today, tomorrow or the coming week, picked by
 * DatesListType) and lets the user add, rename, complete, move, reschedule and set alerts on them.
 * A DatesTasksLoader supplies the rows and their adapter, which replace datesAdapter on each load,
 * while a separate tempAdapter holds the rows typed into the quick-add panel above the list. Each
 * edit reloads the task by id, writes it back through update6 with its sync flag cleared, posts a
 * RebuildListRunnable, refreshes the drawer and enables periodic sync. Picker and confirm dialogs
 * call back into this fragment through the listener interfaces it implements, and those callbacks
 * read selectedTask, which must be set before a dialog opens. shouldRefresh is cleared while
 * quick-add or a completion prompt is open and set again afterwards; needsRefresh reports it.
 */
package com.fendeno;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.adapter.TaskRowListener;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.helpers.ActivityTracker;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.GeofenceHelper;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.ProgressController;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.helpers.TaskHelper;
import com.valrovel.helpers.TaskListView;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.items.TreeNode;
import com.valrovel.loader.DatesTasksLoader;
import com.valrovel.loader.LoaderResult;
import com.valrovel.loader.TaskData;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.view.RowActionListener;
import com.valrovel.view.TaskDatesCustomListView;
import com.valrovel.view.TaskRowLongPressListener;
import com.valrovel.view.TaskRowSelectListener;
import com.valrovel.view.TaskSwipeCallback;
import com.valrovel.view.TaskSwipeController;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import roboguice.fragment.RoboListFragment;

public class DatesContentFragment extends RoboListFragment implements LoaderCallbacks<LoaderResult<TaskData>>,
		TaskRowListener, ResultListener, TaskDateListener, ListSelectionCallback, ResultCallback {

	RelativeLayout addTaskLayout;
	EditText newTaskEditText;
	private ImageButton voiceButton;
	private LinearLayout twoPaneLayout;
	ImageButton addTaskButton;
	TaskDatesCustomListView tempTaskList;
	private RelativeLayout taskListLayout;

	/**
	 * Holds the rows created in the quick-add panel and is shown in lvTaskTemp above the input;
	 * addNewTask and updateTaskTitle keep it at no more than two rows.
	 */
	TaskListAdapter2<TreeNode> tempAdapter = null;

	/**
	 * Called with selectTask just before a task is marked completed, and with clearTasks after
	 * completion and alert edits.
	 */
	@Inject
	private TaskListView mAlertHelper;
	@Inject
	private GeofenceHelper mLocationHelper;
	@Inject
	private GeofenceRequester mGeofenceRequester;
	@Inject
	private GeofenceRemover mGeofenceRemover;
	@Inject
	TaskHelper mTaskHelper;
	@Inject
	SyncHelper mSynchronizeHelper;
	@Inject
	ProgressController mWidgetHelper;
	@Inject
	private ModelConverter mConverter;
	@Inject
	SharedTaskStore mTaskRepository;
	@Inject
	UserStore mUserRepository;
	@Inject
	ActivityTracker mActivityHelper;
	@Inject
	SharedListStore mTaskListRepository;

	/**
	 * Faded in when a load ends with no rows and forced to GONE whenever the list is hidden or
	 * quick-add opens.
	 */
	View emptyView;

	InputMethodManager inputMethodManager;
	TaskDatesCustomListView taskList;
	/**
	 * Last row list taken from the loader result or rebuilt by buildRows when quick-add opens.
	 */
	ArrayList<TreeNode> rows;
	/**
	 * Chosen by setDatesListType, the fragment arguments or saved state; it fixes startDate and
	 * endDate and which branch buildRows takes.
	 */
	DatesListType datesListType;
	/**
	 * Start and end of the range in milliseconds; the menu count, buildRows and quick-add
	 * positions all query with these two values.
	 */
	Long startDate;
	Long endDate;

	TaskListAdapter2<TreeNode> datesAdapter = null;

	/**
	 * Reported by needsRefresh; set to false while the quick-add panel or the completion confirm
	 * dialog is open, and set back to true after each saved change and in onFinished.
	 */
	boolean shouldRefresh = true;
	/**
	 * Date-list position given to the next quick-added task; showNewTaskInput seeds it and
	 * addNewTask and updateTaskTitle advance it after each save.
	 */
	double insertPosition = 0;

	/**
	 * Due date given to quick-added tasks: the range start when the panel opens, or the due date
	 * of the task whose title was last edited.
	 */
	Long defaultDueDate = null;
	/**
	 * Task whose title updateTaskTitle rewrites when the Done item is pressed while isEditing is
	 * true.
	 */
	SharedTask editingTask = null;
	/**
	 * Task the row option buttons act on; onListClick, onDateClick, onAlertClick and the dialog
	 * callbacks dereference it without a null check, and only onDeleteClick tests it.
	 */
	SharedTask selectedTask = null;
	boolean isEditing = false;
	/**
	 * Count of rows dropped from the front of tempAdapter since the quick-add panel last opened.
	 */
	int removedCount = 0;

	/**
	 * Each listener below is built once per fragment instance and keeps a reference to this
	 * fragment.
	 */
	private DialogInterface.OnClickListener moveToCompletedListener = new MoveAllClickListener(this);

	private RowActionListener doubleTapListener = new EditItemListener(this);

	private View.OnKeyListener keyListener = new QuickAddKeyListener(this);

	private TaskRowLongPressListener longPressListener = new AddClickListener(this);

	private TaskRowSelectListener singleTapListener = new TaskOpenListener2(this);

	private TaskSwipeCallback dragListener = new TaskDragDropListener(this);

	private TaskSwipeController swipeListener = new TaskCompleteGestureListener(this);

	/**
	 * Receives both the Yes and No buttons of the delete confirmation built in onDeleteClick.
	 */
	private DialogInterface.OnClickListener deleteListener = new UncompleteClickListener(this);
	/**
	 * Captured in onPrepareOptionsMenu; it stays null until the menu is first prepared, so every
	 * menu helper checks it before use.
	 */
	private Menu optionsMenu;
	TreeNode pendingRow;
	/**
	 * Adapter index of the row whose alert onResult rewrites in place.
	 */
	int editPosition;

	@Override
    public Loader<LoaderResult<TaskData>> onCreateLoader(int id, Bundle args) {
		// Delegates to createLoader, which also hides the list until onLoadFinished shows it
		// again.
		return createLoader(id, args);
	}

	/**
	 * Lets the base list fragment build its usual container, detaches the ListView from that
	 * container, and places the container inside the list_fragment_replacement frame of
	 * fragment_task_dates, so the base progress and list handling keeps working inside the custom
	 * layout.
	 */
	private View inflateListView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Move the list created by the list fragment into this fragment's own layout
		ViewGroup listContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		ListView listView = (ListView) listContainer.findViewById(android.R.id.list);

		ViewGroup parent = (ViewGroup) listView.getParent();
		parent.removeView(listView);

		View resultView = inflater.inflate(R.layout.fragment_task_dates, container, false);
		FrameLayout replacement = (FrameLayout) resultView.findViewById(R.id.list_fragment_replacement);
		replacement.addView(listContainer);

		return resultView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateListView(inflater, container, savedInstanceState);

		// Without saved state the fragment arguments are read instead, so the first creation takes
		// the type from the arguments and a recreation takes the value stored by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		// When neither bundle holds the key, datesListType keeps the value set through
		// setDatesListType.
		if (savedInstanceState != null && savedInstanceState.containsKey("datesListType")) {
			this.datesListType = DatesListType.fromValue(savedInstanceState.getInt("datesListType"));
		}

		// The range is fixed once per view creation; later queries reuse these two values until
		// the view is rebuilt.
		startDate = DateUtils.startMillisForType(datesListType);
		endDate = DateUtils.endMillisForType(datesListType);

		// Required so that onPrepareOptionsMenu runs and optionsMenu gets captured.
		setHasOptionsMenu(true);

		addTaskLayout = (RelativeLayout) view.findViewById(R.id.editTextNewTaskLayout);
		newTaskEditText = (EditText) view.findViewById(R.id.editTextNewTask);
		newTaskEditText.setOnKeyListener(keyListener);

		voiceButton = (ImageButton) view.findViewById(R.id.btnVoiceNewTask);
		voiceButton.setOnClickListener(new VoiceInputClickListener(this));

		// Only some activity layouts contain the two-pane container, hence the null check before a
		// drag listener is attached to it.
		twoPaneLayout = (LinearLayout) getMainActivity().findViewById(R.id.twopane_layout);
		if (twoPaneLayout != null) {
			twoPaneLayout.setOnDragListener(new DragEndListener(this));
		}

		taskListLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutTaskList);
		taskListLayout.setOnDragListener(new DragEndListener(this));

		addTaskButton = (ImageButton) view.findViewById(R.id.btnAddTask);
		addTaskButton.setOnClickListener(new AddTaskClickListener(this));
		// A long press on the add button starts a drag, while a short press opens quick-add
		// through AddTaskClickListener.
		addTaskButton.setOnLongClickListener(new TaskLongClickDragStarter(this));

		addTaskButton.setAnimation(AnimationUtils.loadAnimation(getMainActivity(), R.anim.btn_add_task_slide_up));

		tempTaskList = (TaskDatesCustomListView) view.findViewById(R.id.lvTaskTemp);
		// A new empty row list is created for the temporary adapter each time the view is built.
		ArrayList<TreeNode> rows = new ArrayList<TreeNode>();
		tempAdapter = new TaskListAdapter2<TreeNode>(getMainActivity(), this, R.layout.row_task, rows);
		tempTaskList.setAdapter(tempAdapter);

		// The main list receives all row gestures: single tap, long press, double tap, drag and
		// swipe.
		taskList = (TaskDatesCustomListView) view.findViewById(android.R.id.list);
		taskList.setLongClickable(true);
		taskList.setSingleTapListener(singleTapListener);
		taskList.setLongPressListener(longPressListener);
		taskList.setDoubleTapListener(doubleTapListener);
		taskList.setDragListener(dragListener);
		taskList.setSwipeListener(swipeListener);

		taskList.setOnDragListener(new DateListDragListener(this));

		emptyView = view.findViewById(R.id.custom_empty_view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity activity = getMainActivity();
		activity.closeDrawer();

		// restartLoader drops any existing loader with id 0 and builds a new one through
		// onCreateLoader, so the loader always uses the current datesListType.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// datesListType must not be null here, since getValue is called on it directly.
		outState.putInt("datesListType", datesListType.getValue());
	}

	final MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		optionsMenu = menu;
		// Visibility is recomputed on every menu preparation so the move-to-completed item follows
		// the current count in the range.
		updateMoveToCompletedItem();
	}

	/**
	 * Shows move-to-completed only while countInRange finds more than zero tasks in the range;
	 * show-completed is always hidden in this view.
	 */
	final void updateMoveToCompletedItem() {
		if (optionsMenu != null) {
			if (mTaskRepository.countInRange(startDate, endDate) > 0) {
				optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(true);
			} else {
			    optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(false);
			}
            optionsMenu.findItem(R.id.menu_show_completed).setVisible(false);
		}
	}

	/**
	 * Quick-add mode: only the Done item stays visible, and the usual actions are hidden until
	 * showDefaultMenuItems restores them.
	 */
	final void showTaskDoneOnly() {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.menu_task_done).setVisible(true);
			optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(false);
			optionsMenu.findItem(R.id.menu_synchronize).setVisible(false);
			optionsMenu.findItem(R.id.menu_settings).setVisible(false);
			optionsMenu.findItem(R.id.menu_feedback).setVisible(false);
			optionsMenu.findItem(R.id.menu_rate_app).setVisible(false);
		}
	}

	/**
	 * Undoes showTaskDoneOnly, and gives move-to-completed the same count rule as
	 * updateMoveToCompletedItem.
	 */
	final void showDefaultMenuItems() {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.menu_task_done).setVisible(false);
			optionsMenu.findItem(R.id.menu_synchronize).setVisible(true);
			optionsMenu.findItem(R.id.menu_settings).setVisible(true);
			optionsMenu.findItem(R.id.menu_feedback).setVisible(true);
			optionsMenu.findItem(R.id.menu_rate_app).setVisible(true);

			if (mTaskRepository.countInRange(startDate, endDate) > 0) {
				optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(true);
			} else {
			    optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_task_done:
			// Empty text saves nothing, but the panel is still closed; a non-empty title renames
			// editingTask when isEditing is set and otherwise adds a new task.
			String newTitle = newTaskEditText.getText().toString();
			if (newTitle.length() > 0) {
				if (isEditing) {
					updateTaskTitle(newTitle);
				} else {
					MainActivity activity = getMainActivity();
					activity.refreshDrawerFragment();
					addNewTask(newTitle);
				}
			}
			hideNewTaskInput();

			return true;

		case R.id.menu_move_to_completed:
			// The action is ignored while the drawer is open, yet the event is still reported as
			// handled.
			if (!getMainActivity().isDrawerOpen()) {
				taskList.showOptionsRow();

				CustomDialogFragment dialog = new CustomDialogFragment();
				dialog.setTitleResId(R.string.message_move_to_completed_title);
				dialog.setMessageResId(R.string.message_move_to_completed);
				// One listener serves both buttons, so it must tell Yes from No by the button it
				// receives.
				dialog.setPositiveButton(R.string.yes, moveToCompletedListener);
				dialog.setNegativeButton(R.string.no, moveToCompletedListener);
				dialog.show(getFragmentManager(), "moveToCompletedDialog");
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setListShown(boolean isShown) {
		super.setListShown(isShown);
		// Hiding the list also removes the empty view, so it does not stay visible under the
		// loading state.
		if (!isShown) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 refreshes the list and drawer on RESULT_OK and hides the soft keyboard;
		// request code 2 carries speech recognition results.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				postRefresh();

				MainActivity activity = getMainActivity();
				activity.refreshDrawerFragment();

				Window window = activity.getWindow();
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first recognition result is used. If it contains the word search, each
				// occurrence becomes a space and the text is sent as a web search; for example
				// "search weather" becomes the query "  weather".
				if (!thingsYouSaid.isEmpty()) {
					if (thingsYouSaid.get(0).contains("search")) {
						String searchQuery = thingsYouSaid.get(0).replace("search"," ");
						Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
						search.putExtra(SearchManager.QUERY, searchQuery);
						startActivity(search);
					} else {
						// Any other phrase is appended to existing text with a space, or fills an
						// empty field; the cursor moves to the end and the keyboard is forced
						// visible.
						if (!newTaskEditText.getText().toString().equals("")) {
							newTaskEditText.setText(newTaskEditText.getText() + " " + (String) thingsYouSaid.get(0));
						} else {
							newTaskEditText.setText((String) thingsYouSaid.get(0));
						}
						newTaskEditText.setSelection(newTaskEditText.length());
						newTaskEditText.setSelected(true);
						newTaskEditText.requestFocus();
						getActivity().getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			} else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR
					|| resultCode == RecognizerIntent.RESULT_CLIENT_ERROR
					|| resultCode == RecognizerIntent.RESULT_SERVER_ERROR
					|| resultCode == RecognizerIntent.RESULT_NETWORK_ERROR
					|| resultCode == RecognizerIntent.RESULT_NO_MATCH) {
				// Every listed recognizer error shows the same toast; other result codes, such as
				// a cancel, do nothing.
				Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public DatesTasksLoader createLoader(int id, Bundle args) {
		// The list stays hidden, with the empty view gone, until onLoadFinished calls
		// setListShown(true).
		setListShown(false);

		DatesTasksLoader loader = new DatesTasksLoader(getMainActivity());
		loader.setDatesType(datesListType);
		loader.setListener(this);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult<TaskData>> loader, LoaderResult<TaskData> data) {
		// On success both the rows and the adapter are replaced. The first visible index and its
		// top offset are captured before setAdapter so the scroll position survives the swap; for
		// example index 5 with top -12 puts row 5 back, scrolled up by 12 pixels.
		if (data.getException() == null) {
			TaskData taskData = data.getData();
			rows = taskData.getItems();
			datesAdapter = taskData.getAdapter();

			int index = taskList.getFirstVisiblePosition();
			View view = taskList.getChildAt(0);
			int top = (view == null) ? 0 : view.getTop();

			taskList.setAdapter(datesAdapter);
			taskList.setSelectionFromTop(index, top);
		}
		else {
			// On failure the previous rows and adapter stay as they were; the exception is logged
			// and sent to analytics as a non-fatal exception, as the false argument requests.
			Log.e("valrovel", "onLoadFinished", data.getException());
			EasyTracker tracker = EasyTracker.getInstance(getActivity());

			Map<String, String> eventParams = MapBuilder.createException(
					ThreadExceptionParser.describeCurrentThread(data.getException()), false).build();
			tracker.send(eventParams);
		}

		// The list is shown again in both cases, and the empty view follows the adapter count, so
		// a failed first load, which leaves datesAdapter null, shows the empty view.
		setListShown(true);

		if (datesAdapter != null && datesAdapter.getCount() > 0) {
			hideEmptyView();
		} else {
			showEmptyView();
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<TaskData>> loader) {
		taskList.setAdapter(null);
	}

	final void showEmptyView() {
		// The visibility check keeps the jump and fade animations from replaying when the empty
		// view is already showing.
		if (emptyView.getVisibility() != View.VISIBLE) {
			addTaskButton.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), R.anim.btn_add_task_jump));

			Animation animation = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_in);
			animation.setAnimationListener(new ShowButtonAnimationListener(this));

			emptyView.startAnimation(animation);
		}
	}

	final void hideEmptyView() {
		// Only fades out when the empty view is not already gone; FadeOutListener handles the end
		// of the animation.
		if (emptyView.getVisibility() != View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_out);
			animation.setAnimationListener(new FadeOutListener(this));

			emptyView.startAnimation(animation);
		}
	}

	@Override
	public void onDeleteClick(View view) {
		if (selectedTask != null) {
			CustomDialogFragment dialog = new CustomDialogFragment();
			dialog.setTitleResId(R.string.message_delete_task_title);

			String message = getResources().getString(R.string.message_delete_task);
			// The message gets an extra sentence when the task has children, telling the user they
			// go with it.
			if (selectedTask.getChilds().size() > 0) {
				message += " " + getResources().getString(R.string.message_delete_task_remove_childs);
			}

			dialog.setMessageText(message);
			dialog.setNegativeButton(R.string.no, deleteListener);
			dialog.setPositiveButton(R.string.yes, deleteListener);
			dialog.show(getFragmentManager(), "deleteDialogBuilder");
		}
	}

	@Override
	public void onListClick(View view) {
		// The task is reloaded by id so the picker preselects the list it is stored in now.
		SharedTask task = mTaskRepository.findById(selectedTask.getTaskId());
		TaskListPickerDialog dialog = new TaskListPickerDialog();
		dialog.setSelectedListId(task.getSharedList().getSharedListId());
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "taskListDialogFragment");
	}

	@Override
	public void onListSelected(int listId) {
		SharedTask oldTask = mTaskRepository.findById(selectedTask.getTaskId());
		// Choosing the list the task is already in does nothing.
		if (oldTask.getSharedList().getSharedListId() == listId) {
			return;
		}

		SharedList newTaskList = mTaskListRepository.findById(listId);
		User user = mUserRepository.getUser();
		int totalActiveAndInactiveTasks = mTaskRepository.countByListId(listId);

		// Moving is refused when the target list already holds as many tasks as the user's
		// maximum; for example a maximum of 50 and a count of 50 opens the billing dialog and
		// leaves the task where it was.
		if (user.getMaxCurrentTasks() <= totalActiveAndInactiveTasks) {
			BillingFeatureDialog dialog = new BillingFeatureDialog();
			if (newTaskList.getIsShared()) {
				dialog.setMessageResId2(R.string.billing_feature_shared_tasks);
			} else {
				dialog.setMessageResId2(R.string.billing_feature_tasks);
			}
			dialog.show(getActivity().getSupportFragmentManager(),
					"billingDialogFragment");
		} else {
			long currentTime = DateUtils.currentSecondUtc();
			double topPosition = mTaskRepository.getMinDuration(listId);

			oldTask.setSharedList(newTaskList);
			// The moved task goes to the top of its new list: getMinDuration 100 gives position
			// 100 - 10 = 90, plus getCompletionRate. Depth 0 and a null parent make it a top-level
			// task there.
			oldTask.setPosition(topPosition - 10 + mTaskHelper.getCompletionRate());
			oldTask.setDepth(0);
			oldTask.setParent(null);
			oldTask.setModificationDate(currentTime);
			oldTask.setPositionModificationDate(currentTime);
			oldTask.setIsSynchronize(false);
			mTaskRepository.update6(oldTask);
			mTaskHelper.attachTaskToList(oldTask, newTaskList, currentTime);

			postRefresh();

			shouldRefresh = true;
			mWidgetHelper.hideProgress();

			MainActivity activity = getMainActivity();
			activity.refreshDrawerFragment();
			mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
		}
	}

	@Override
	public void onDateClick(View view) {
		Long oldDate = selectedTask.getDueDate();
		DueDatePickerDialog dialog = new DueDatePickerDialog();
		// The zone offset is removed before the date reaches the picker and added back in
		// onDueDateSelected; the two conversions must stay paired.
		dialog.setSelectedDate(DateUtils.removeZoneOffset(oldDate));
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "dueDateDialogFragment");
	}

	@Override
	public void onDueDateSelected(Long newDueDate) {
		newDueDate = DateUtils.addZoneOffset(newDueDate);
		SharedTask task = mTaskRepository.findById(selectedTask.getTaskId());
		Long oldDueDate = task.getDueDate();

		// The write happens when the old date was null, even if the new one is null as well, or
		// when the two dates differ.
		if (oldDueDate == null || !oldDueDate.equals(newDueDate)) {
			long now = DateUtils.currentSecondUtc();
			task.setDueDate(newDueDate);
			task.setIsDueSet(newDueDate != null);
			task.setDateModificationDate(now);
			task.setIsSynchronize(false);

			// A task left with neither an alert nor a due date loses its repeat type.
			if (!task.getIsAlertSet() && !task.getIsDueSet()) {
				task.setRepeatType(TaskRepeatType.NONE);
			}

			mTaskRepository.update6(task);
			postRefresh();

			shouldRefresh = true;
			mWidgetHelper.hideProgress();

			MainActivity activity = getMainActivity();

            // Send broadcast to update the notification bar
            Intent intent = new Intent();
            // Broadcast so the notification bar reflects the changed due date.
            intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
            activity.sendBroadcast(intent);

			activity.refreshDrawerFragment();
			mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
		}
	}

	@Override
	public void onAlertClick(View view) {
		Long oldAlertDate = selectedTask.getAlertDate();

		DateTimePickerDialog dialog = new DateTimePickerDialog();
		// The picker opens on the task's current alert time.
		dialog.setSelectedDateMillis(oldAlertDate);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "alertDateDialogFragment");
	}

	@Override
	public void onResult(Long newAlertDate) {
		SharedTask task = mTaskRepository.findById(selectedTask.getTaskId());
		Long oldAlertDate = selectedTask.getAlertDate();

		// The change is tested against selectedTask's alert date, while the write goes to the copy
		// just loaded from the store.
		if (oldAlertDate == null || !oldAlertDate.equals(newAlertDate)) {
			Long now = DateUtils.currentSecondUtc();
			task.setIsAlertSet(newAlertDate != null);
			task.setAlertDate(newAlertDate);
			// A new alert time clears the snooze date and the notified flag.
			task.setSnoozeDate(null);
			task.setIsNotified(false);
			task.setPersonalValuesModificationDate(now);
			task.setIsSynchronize(false);

			if (!task.getIsAlertSet() && !task.getIsDueSet()) {
				task.setRepeatType(TaskRepeatType.NONE);
			}

			mTaskRepository.update6(task);

			// refresh the edited row in place
			TreeNode node = datesAdapter.itemAt(editPosition);
			datesAdapter.remove(node);
			node.setDeleted(task.getRepeatType() != TaskRepeatType.NONE ? true : false);
			node.setChecked(task.getIsAlertSet());

			node.setOffset(DateUtils.daysBetween(DateUtils.todayStartMillis(), task.getAlertDate()));
			node.setPath(DateUtils.dayWithTimeLabel(task.getAlertDate(), node.getOffset()));
			datesAdapter.insert(node, editPosition);
			datesAdapter.notifyDataSetChanged();

			taskList.showOptionsRow();
			mAlertHelper.clearTasks();

			shouldRefresh = true;
			mWidgetHelper.hideProgress();

			MainActivity activity = getMainActivity();
			activity.refreshDrawerFragment();
			mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
		}
	}

	@Override
	public void onCheckboxClick(View view) {
		// Ignored while the quick-add panel is open or before any load has produced an adapter;
		// rows whose priority is 0 are skipped.
		if (addTaskLayout.getVisibility() != View.VISIBLE && datesAdapter != null) {
			int position = taskList.getPositionForView(view);
			TreeNode node = datesAdapter.itemAt(position);

			if (node != null && node.getPriority() != 0) {
				// The row priority holds the task id. When countByListIdAndFlag returns 0 the task
				// is toggled at once; otherwise a confirm dialog opens and refreshes stay off
				// until onSelected or onFinished turns them back on.
				int progressCount = mTaskRepository.countByListIdAndFlag(node.getPriority(), false);

				if (progressCount == 0) {
					onSelected(node.getPriority());
				} else {
					shouldRefresh = false;

					ConfirmDialogFragment dialog = new ConfirmDialogFragment();
					dialog.setMessageId(node.getPriority());
					dialog.setTargetFragment(this, 0);
					dialog.show(getFragmentManager(), "completeDialogFragment");
				}
			}
		}
	}

	@Override
	public void onSelected(Integer taskId) {
		// Toggles completion; nothing happens when the task or its list cannot be found.
		SharedTask task = mTaskRepository.findById(taskId);
		SharedList list = task != null ? task.getSharedList() : null;

		if (task != null && list != null) {
			long currentTime = DateUtils.currentSecondUtc();

			// Uncompleting clears the completion date, registers the geofence again for a task
			// with a location, and calls restoreTask on its parent.
			if (task.getIsCompleted()) {
				task.setIsCompleted(false);
				task.setCompletionDate(null);

				if (task.getIsLocationSet()) {
					Geofence geofence = mLocationHelper.createGeofenceForTask(task);
					mGeofenceRequester.setInProgress(false);
					mGeofenceRequester.addGeofence(geofence);
				}

				mTaskHelper.restoreTask(task.getParent());
			} else {
				User user = mUserRepository.getUser();

				// Completing a repeating task first checks the list size against the user's
				// maximum; at the limit the billing dialog opens and the method returns before
				// anything is changed or saved.
				if (task.getRepeatType() != TaskRepeatType.NONE) {
					int totalActiveAndInactiveTasks = mTaskRepository.countByListId(list.getSharedListId());

					if (user.getMaxCurrentTasks() <= totalActiveAndInactiveTasks) {
						BillingFeatureDialog dialog = new BillingFeatureDialog();
						if (list.getIsShared()) {
							dialog.setMessageResId2(R.string.billing_feature_shared_tasks);
						} else {
							dialog.setMessageResId2(R.string.billing_feature_tasks);
						}

						dialog.show(getFragmentManager(), "billingDialogFragment");
						return;
					}
				}

				task.setIsCompleted(true);
				task.setCompletionDate(currentTime);

				// The user setting decides whether a completed task is also marked as moved to
				// completed.
				if (user.getAutoMoveToCompleted())
					task.setIsMovedToCompleted(true);

				if (task.getIsLocationSet()) {
					mGeofenceRemover.setInProgress(false);
					mGeofenceRemover.removeGeofence(task.getTaskId().toString());
				}

				// The repeating task is copied with copyTask, then this instance is set to NONE,
				// so uncompleting and completing it again does not copy it a second time.
				if (task.getRepeatType() != TaskRepeatType.NONE) {
					mTaskHelper.copyTask(task);

					// Set current item as not repeatable
					task.setRepeatType(TaskRepeatType.NONE);
					task.setDateModificationDate(currentTime);
				}

				// selectTask runs before updateCompletedTask, and clearTasks runs after the save.
				mAlertHelper.selectTask(taskId);
				mTaskHelper.updateCompletedTask(task);
			}

			// Both branches stamp the modification time and clear the sync flag before the single
			// update6 call.
			task.setModificationDate(currentTime);
			task.setIsSynchronize(false);
			mTaskRepository.update6(task);

			postRefresh();
			shouldRefresh = true;
			mAlertHelper.clearTasks();
			updateMoveToCompletedItem();
			mWidgetHelper.hideProgress();

			MainActivity activity = getMainActivity();
			// Send broadcast to update the notification bar
			Intent intent = new Intent();
			intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
			activity.sendBroadcast(intent);

			activity.refreshDrawerFragment();
			mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
		}
	}

	@Override
	public void onFinished() {
		// Turns refreshes back on; onCheckboxClick turns them off while its confirm dialog is
		// open.
		shouldRefresh = true;
	}

	@Override
	public void onArrowClick(View view) {
		// Ignored while quick-add is open; otherwise the row's task has its collapsed-on-date-list
		// flag flipped and saved.
		if (addTaskLayout.getVisibility() != View.VISIBLE) {
			int position = taskList.getPositionForView(view);

			if (datesAdapter != null) {
				TreeNode node = datesAdapter.itemAt(position);
				SharedTask task = mTaskRepository.findById(node.getPriority());

				long currentTime = DateUtils.currentSecondUtc();
				task.setModificationDate(currentTime);
				task.setIsCollapsedOnDateList(!task.getIsCollapsedOnDateList());
				mTaskRepository.update6(task);

				postRefresh();
				shouldRefresh = true;
				mWidgetHelper.hideProgress();

				MainActivity activity = getMainActivity();
				activity.refreshDrawerFragment();
				mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
			}
		}
	}

	void showNewTaskInput(String title) {
		// Refreshes are turned off first and the drawer is locked while the panel is open.
		shouldRefresh = false;
		getMainActivity().lockDrawer();
		taskList.showOptionsRow();

		removedCount = 0;

		// set due date with default time as start time
		defaultDueDate = startDate;

		// New tasks start in the date list above what exists: sumDurationByList 40 gives
		// insertPosition 40 - 10 = 30, plus getCompletionRate.
		double topPosition = mTaskRepository.sumDurationByList(startDate);
		insertPosition = topPosition - 10 + mTaskHelper.getCompletionRate();

		Animation animation = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_in);

		addTaskLayout.setVisibility(View.VISIBLE);
		addTaskLayout.startAnimation(animation);

		newTaskEditText.startAnimation(animation);
		newTaskEditText.requestFocus();

		newTaskEditText.setText(title);
		// A null title leaves the field empty and the cursor is not moved.
		if (title != null) {
			newTaskEditText.setSelection(title.length());
		}

		setNewTaskLayoutParams();
		addTaskButton.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager) getMainActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(newTaskEditText, InputMethodManager.SHOW_FORCED);

		showTaskDoneOnly();

		removedCount = 0;

		// For TODAY and WEEK the rows are rebuilt without selected items; the first row moves to
		// tempAdapter above the input and the rest go into a new datesAdapter. buildRows always
		// adds at least one header for these two types, so subList(0, 1) has a row to take.
		if (datesListType == DatesListType.TODAY || datesListType == DatesListType.WEEK) {
			rows = buildRows(false);
			tempAdapter.addAll(rows.subList(0, 1));

			datesAdapter = new TaskListAdapter2<TreeNode>(getMainActivity(), this, R.layout.row_task, rows.subList(1, rows.size()));
			taskList.setAdapter(datesAdapter);
			taskList.invalidate();

			taskList.smoothScrollToPosition(1);
		} else {
			taskList.smoothScrollToPosition(0);
		}

		// Both lists enter add/edit mode together so their gestures match while the panel is open.
		taskList.setAddEditMode(true);
		tempTaskList.setAddEditMode(true);

		emptyView.setVisibility(View.GONE);
	}

	final void hideNewTaskInput() {
		// Only starts the fade; CollapseAnimationListener finishes closing the panel when the
		// animation ends.
		Animation animation = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_out);
		animation.setAnimationListener(new CollapseAnimationListener(this));

		addTaskLayout.startAnimation(animation);
	}

	void addNewTask(String title) {
		// New tasks go into the list returned by findLatest, placed at its top by the same
		// min-minus-10 rule as onListSelected, with the due date set to defaultDueDate and flagged
		// as set.
		SharedList list = mTaskListRepository.findLatest();
		long currentTime = DateUtils.currentSecondUtc();

		int listId = mTaskListRepository.findLatest().getSharedListId();
		double topPosition = mTaskRepository.getMinDuration(listId);
		double position = topPosition - 10 + mTaskHelper.getCompletionRate();

		SharedTask task = new SharedTask();
		task.setTaskGuid(UUID.randomUUID().toString());
		task.setPersonalValuesId(UUID.randomUUID().toString());
		task.setTitle(title);
		task.setPosition(position);
		task.setPositionModificationDate(currentTime);
		task.setPositionInDateList(insertPosition);
		task.setSharedList(list);
		task.setCreationDate(currentTime);
		task.setDueDate(defaultDueDate);
		task.setIsDueSet(true);
		task.setModificationDate(currentTime);
		task.setDateModificationDate(currentTime);
		task.setPersonalValuesModificationDate(currentTime);
		task.setIsDeleted(false);
		task.setIsSynchronize(false);
		mTaskRepository.add(task);

		// The next insertPosition is taken from tasks due between the due date and one day later.
		// With a current position of 30 and sumAmountInRange 70 it becomes 30 + (70 - 30) / 4 =
		// 40, plus the rate; a result of 0 gives 30 + 10 = 40, plus the rate.
		Long currentDate = DateUtils.addDaysUtc(task.getDueDate(), 1);
		double maxPosition = mTaskRepository.sumAmountInRange(task.getDueDate(), currentDate,
				task.getPositionInDateList());

		if (maxPosition != 0) {
			insertPosition = task.getPositionInDateList() + ((maxPosition - task.getPositionInDateList()) / 4)
					+ mTaskHelper.getCompletionRate();
		} else {
			insertPosition = task.getPositionInDateList() + 10 + mTaskHelper.getCompletionRate();
		}

		// The row keeps the task id in priority; order is the day count from today's start to the
		// due date, and code is the matching day label.
		TreeNode item = new TreeNode();
		item.setPriority(task.getTaskId());
		item.setName(title);
		item.setSelected(false);
		item.setLevel(task.getDepth());
		item.setPinned(task.getIsDueSet());

		Long newDate = DateUtils.todayStartOffsetMillis();
		item.setOrder(DateUtils.daysBetween(newDate, task.getDueDate()));
		item.setCode(DateUtils.dayLabel(task.getDueDate(), item.getOrder()));
		tempAdapter.add(item);

		// tempAdapter keeps at most two rows: with a header and one task already there, a second
		// task makes three, so the header is dropped and removedCount becomes 1.
		if (tempAdapter.getCount() > 2) {
		    TreeNode first = tempAdapter.itemAt(0);
			tempAdapter.remove(first);

		    removedCount++;
		}

		tempAdapter.notifyDataSetChanged();
	}

	void updateTaskTitle(String title) {
		// editingTask must be set; the renamed task is appended to tempAdapter with the same
		// two-row cap as addNewTask.
		SharedTask task = mTaskRepository.findById(editingTask.getTaskId());
		task.setTitle(title);
		task.setIsSynchronize(false);
		task.setModificationDate(DateUtils.currentSecondUtc());
		mTaskRepository.update6(task);

		int count = mTaskRepository.getTaskPosition(task);
		TreeNode item = new TreeNode();
		item.setPriority(task.getTaskId());
		item.setName(title);
		// The row is marked selected when getTaskPosition returns more than zero.
		item.setSelected(count > 0 ? true : false);
		item.setExpanded(task.getIsCompleted());
		item.setLevel(0);
		item.setPinned(task.getIsDueSet());

		Long newDate = DateUtils.todayStartOffsetMillis();
		item.setOrder(DateUtils.daysBetween(newDate, task.getDueDate()));
		item.setCode(DateUtils.dayLabel(task.getDueDate(), item.getOrder()));
		tempAdapter.add(item);

		if (tempAdapter.getCount() > 2) {
		    TreeNode first = tempAdapter.itemAt(0);
		    tempAdapter.remove(first);

		    removedCount++;
		}

		tempAdapter.notifyDataSetChanged();

		Long currentDate = DateUtils.addDaysUtc(task.getDueDate(), 1);
		double maxPosition = mTaskRepository.sumAmountInRange(task.getDueDate(), currentDate,
				task.getPositionInDateList());
		if (maxPosition != 0) {
			insertPosition = task.getPositionInDateList() + ((maxPosition - task.getPositionInDateList()) / 4)
					+ mTaskHelper.getCompletionRate();
		} else {
			insertPosition = task.getPositionInDateList() + 10 + mTaskHelper.getCompletionRate();
		}
		// The next quick-added task takes the edited task's due date, and isEditing is cleared so
		// the next Done adds a task instead of renaming.
		defaultDueDate = task.getDueDate();
		isEditing = false;

		// Send broadcast to update the notification bar
		Intent intent = new Intent();
		intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
		getActivity().sendBroadcast(intent);
	}

	final void setNewTaskLayoutParams() {
		// Places the input below the temporary list, which holds the rows just added.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.lvTaskTemp);
		addTaskLayout.setLayoutParams(params);
	}

	final void removePendingRow() {
		// Does nothing when no pending row is held, so calling it twice is harmless.
		if (pendingRow != null) {
			datesAdapter.remove(pendingRow);
			pendingRow = null;
		}
	}

	/**
	 * Builds rows for the current range. With showSelectedItem, the tasks from findByUser come
	 * first, with a header row added whenever the due date differs from the one before; lastDate
	 * starts at 0, so the first task gets a header unless its due date is 0.
	 */
	ArrayList<TreeNode> buildRows(boolean showSelectedItem) {
		ArrayList<TreeNode> rows = new ArrayList<TreeNode>();

		if (datesListType == DatesListType.TODAY) {
			Long lastDate = 0L;

			if (showSelectedItem) {
				List<SharedTask> allTasks = mTaskRepository.findByUser(startDate);

				for (SharedTask currentTask : allTasks) {
					if (!lastDate.equals(currentTask.getDueDate())) {
						lastDate = currentTask.getDueDate();
						rows.add(mConverter.findTaskItemById(lastDate));
					}

					List<SharedTask> tasks = new ArrayList<SharedTask>();
					tasks.add(currentTask);
					rows.addAll(mConverter.convertTasksToRows(tasks));
				}
			}

			// TODAY adds one header for the range start, then the tasks in the range.
			rows.add(mConverter.findTaskItemById(startDate));

			List<SharedTask> todayTasks = mTaskRepository.findCompletedInRange(startDate, endDate);
			rows.addAll(mConverter.convertTasksToRows(todayTasks));
		} else if (datesListType == DatesListType.TOMORROW) {
			List<SharedTask> tasks;
			tasks = mTaskRepository.findCompletedInRange(startDate, endDate);

			rows = mConverter.convertTasksToRows(tasks);
		} else if (datesListType == DatesListType.WEEK) {
			Long lastDate = 0L;

			if (showSelectedItem) {
				List<SharedTask> allTasks = mTaskRepository.findByUser(startDate);

				for (SharedTask currentTask : allTasks) {
					if (!lastDate.equals(currentTask.getDueDate())) {
						lastDate = currentTask.getDueDate();
						rows.add(mConverter.findTaskItemById(lastDate));
					}

					List<SharedTask> tasks = new ArrayList<SharedTask>();
					tasks.add(currentTask);
					rows.addAll(mConverter.convertTasksToRows(tasks));
				}
			}

			// WEEK adds seven day blocks, each a header followed by that day's tasks; the loop's
			// local startDate and endDate hide the fields of the same name.
			for (int i = 0; i < 7; i++) {
				Long startDate = DateUtils.dayStartOffsetMillis(i);
				Long endDate = DateUtils.dayStartOffsetMillis(i + 1);

				rows.add(mConverter.findTaskItemById(startDate));

				List<SharedTask> currentDayTasks = mTaskRepository.findCompletedInRange(startDate,
						endDate);

				rows.addAll(mConverter.convertTasksToRows(currentDayTasks));
			}
		}

		return rows;
	}

	final void postRefresh() {
		// The Handler binds to the calling thread's looper, so this must run on a thread with one,
		// and the rebuild runs after the current callback returns.
		Handler handler = new Handler();
		handler.post(new RebuildListRunnable(this));
	}

	public void clearSelection() {
		// Only acts in normal list mode: it tells loader 0 its content changed, drops the selected
		// task and resets the list modes; loader 0 exists after onActivityCreated has run.
		if (taskList != null && taskList.isNormalMode()) {
			getLoaderManager().getLoader(0).onContentChanged();
			selectedTask = null;
			taskList.resetModes();
		}
	}

	/**
	 * Must be called before onCreateView when neither the arguments nor saved state carry the
	 * type.
	 */
	public void setDatesListType(DatesListType datesListType) {
		this.datesListType = datesListType;
	}

	public boolean needsRefresh() {
		return shouldRefresh;
	}
}
