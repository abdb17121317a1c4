/*
 * Shows the tasks grouped under one parent task and lets the user add, complete, reschedule,
 * alert, move and delete them in place. onCreateView reads parentId and looks up the parent task,
 * whose depth becomes the offset that turns absolute task depths into row levels.
 * onActivityCreated then starts the loader, and onLoadFinished installs its adapter. Picker and
 * confirm dialogs are shown with this fragment as target and answer through the callback methods,
 * which act on the shared selectedTaskId and editPosition. An add mode, opened by enterAddMode and
 * closed by reloadTasks, saves typed tasks one by one into a small temporary list whose
 * indentation decides each new task's parent.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.valrovel.geofence.GeofenceRemover;
import com.valrovel.geofence.GeofenceRequester;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.loader.LoaderResult;
import com.valrovel.loader.TaskData;
import com.valrovel.loader.TaskListLoader;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.view.RowActionListener;
import com.valrovel.view.TaskCustomListView;
import com.valrovel.view.TaskRowLongPressListener;
import com.valrovel.view.TaskRowSelectListener;
import com.valrovel.view.TaskSwipeCallback;
import com.valrovel.view.TaskSwipeController;
import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.adapter.TaskRowListener;
import com.valrovel.helpers.ActivityTracker;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.items.TreeNode;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.location.Geofence;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import roboguice.fragment.RoboListFragment;

/**
 * List fragment that receives loader results, row button clicks and dialog answers. Throughout, a
 * row's TreeNode.getPriority() is used as the task id, and 0 marks a row with no task behind it.
 */
public class TaskListFragment extends RoboListFragment implements
		LoaderManager.LoaderCallbacks<LoaderResult<TaskData>>, TaskRowListener,
		ResultListener, TaskDateListener, ListSelectionCallback,
		ResultCallback {
	//region Dependencies

	@Inject
	ModelConverter mConverter;

	@Inject
	com.valrovel.helpers.TaskHelper mTaskHelper;

	@Inject
	ActivityTracker mActivityHelper;

	@Inject
	com.valrovel.helpers.ProgressController mWidgetHelper;

	@Inject
	private com.valrovel.helpers.TaskListView mAlertHelper;

	@Inject
	private com.valrovel.helpers.GeofenceHelper mLocationHelper;

	@Inject
	private GeofenceRequester mGeofenceRequester;

	@Inject
	private GeofenceRemover mGeofenceRemover;

	@Inject
	com.valrovel.repository.SharedTaskStore mTaskRepository;

	@Inject
	com.valrovel.repository.UserStore mUserRepository;

	@Inject
	private com.valrovel.repository.SharedListStore mTaskListRepository;

	@Inject
	com.valrovel.helpers.SyncHelper mSynchronizeHelper;

	//endregion

	public com.valrovel.model.SharedTask selectedTask;
	/**
	 * Assigned only in enterAddMode. reloadTasks and hideKeyboard use it without a null check, so
	 * add mode must have been entered before either of them runs.
	 */
	InputMethodManager inputMethodManager;
	RelativeLayout newTaskLayout;
	EditText newTaskInput;
	ImageButton addTaskButton;
	private ImageButton voiceButton;
	private LinearLayout twoPaneLayout;
	private RelativeLayout taskListLayout;
	TaskCustomListView mainList;
	/**
	 * Holds the rows saved during the current add session; saveNewTask keeps at most two of them,
	 * and reloadTasks empties it.
	 */
	TaskCustomListView tempList;
	View emptyView;

	TaskListAdapter2<TreeNode> mainAdapter = null;
	TaskListAdapter2<TreeNode> tempAdapter = null;

	ArrayList<TreeNode> treeItems;

	/**
	 * Index of the row that onDueDateSelected and onResult remove and reinsert after saving, so it
	 * must point at the selected task's row when those dialogs answer.
	 */
	int editPosition;
	/**
	 * Set true after every change that was written out; set false while add mode or the completion
	 * confirm dialog is open.
	 */
	boolean needsRefresh = true;

	com.valrovel.model.SharedTask parentTask;
	/**
	 * Defaults to 0 and is restored from saved state or arguments in onCreateView; it is also
	 * written out in onSaveInstanceState.
	 */
	int parentId = 0;
	/**
	 * Absolute depth of the parent task. A row's level is the task depth minus parentDepth minus
	 * 1, so direct children of the parent have level 0.
	 */
	int parentDepth = 0;
	/**
	 * Row level the entry box will create the next task at. Each level shifts the box 50 px right
	 * in updateNewTaskLayout.
	 */
	int indentLevel = 0;

	/**
	 * When isEditingTask is true, saveNewTask updates the task with editTaskId instead of
	 * inserting a new one, then clears the flag.
	 */
	Integer editTaskId = null;
	Integer selectedTaskId = null;
	boolean isEditingTask = false;
	/**
	 * Scroll position that reloadTasks restores. It is reset in enterAddMode and grows by one each
	 * time the temporary list drops its oldest row.
	 */
	int firstVisibleIndex = 0;
	TreeNode pendingItem;

	/**
	 * Captured in onPrepareOptionsMenu; the menu helpers do nothing until then.
	 */
	private Menu menu;

	/**
	 * Each listener below is built with this fragment, so it can call back into the fragment's
	 * package-level members.
	 */
	private DialogInterface.OnClickListener moveCompletedListener = new MoveCompletedConfirmListener(
			this);

	private RowActionListener doubleTapListener = new TaskInlineEditListener(
			this);

	private View.OnKeyListener keyListener = new TaskEditKeyListener(this);

	private TaskRowLongPressListener longPressListener = new OpenActivityHeaderListener(
			this);

	private TaskRowSelectListener singleTapListener = new TaskOpenListener3(
			this);

	private TaskSwipeCallback dragListener = new TaskReorderTouchListener(this);

	private TaskSwipeController swipeListener = new TaskLongPressListener(this);

	private DialogInterface.OnClickListener deleteConfirmListener = new DeleteTaskConfirmListener(
			this);


	@Override
	public Loader<LoaderResult<TaskData>> onCreateLoader(int id, Bundle args) {
		return buildLoader(id, args);
	}

	/**
	 * Keeps the standard list-fragment view but detaches its default ListView, then nests the
	 * whole view inside the fragment_task layout's replacement frame. That layout supplies its own
	 * list with id android.R.id.list, which onCreateView fetches as mainList.
	 */
	private View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		ViewGroup taskListFragment = (ViewGroup) super.onCreateView(inflater,
				container, savedInstanceState);
		ListView listView = (ListView) taskListFragment
				.findViewById(android.R.id.list);
		((ViewGroup) listView.getParent()).removeView(listView);

		View taskFragment = inflater.inflate(R.layout.fragment_task, container,
				false);

		FrameLayout replacementRoot = (FrameLayout) taskFragment
				.findViewById(R.id.list_fragment_replacement);
		replacementRoot.addView(taskListFragment);

		return taskFragment;
	}

	/**
	 * Builds the views, resolves which parent task this fragment lists, and wires the entry box,
	 * voice input, add button, temporary list and main list listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = createContentView(inflater, container,
				savedInstanceState);
		Log.i("todoapp", "onCreateView");

		// Saved state takes priority over the fragment arguments. If neither contains parentId,
		// the field stays 0.
		if (savedInstanceState == null)
			savedInstanceState = getArguments();
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("parentId"))
				parentId = savedInstanceState.getInt("parentId");
		}

		setHasOptionsMenu(true);

		// The repository must return a task for parentId, because its depth is read at once and
		// every level computation in this class depends on it.
		parentTask = mTaskRepository.findById(parentId);
		parentDepth = parentTask.getDepth();

		newTaskLayout = (RelativeLayout) rootView.findViewById(R.id.editTextNewTaskLayout);
		newTaskInput = (EditText) rootView.findViewById(R.id.editTextNewTask);
		newTaskInput.setOnKeyListener(keyListener);

		voiceButton = (ImageButton) rootView.findViewById(R.id.btnVoiceNewTask);

		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// request code 1 is handled as speech input in onActivityResult
				final int REQUEST_CODE = 1;
				Intent speechIntent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

				String languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;

				speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						languageModel);

				startActivityForResult(speechIntent, REQUEST_CODE);
			}
		});

		// The two-pane container belongs to the activity and may be absent. Returning true from a
		// drag listener keeps drag events flowing to the view for the rest of the drag; the same
		// holds for the task list layout and the main list below.
		twoPaneLayout = (LinearLayout) getActivity().findViewById(
				R.id.twopane_layout);
		if (twoPaneLayout != null) {
			twoPaneLayout.setOnDragListener(new View.OnDragListener() {

				@Override
				public boolean onDrag(View v, DragEvent event) {
					return true;
				}
			});
		}

		taskListLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayoutTaskList);
		taskListLayout.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				return true;
			}
		});

		addTaskButton = (ImageButton) rootView.findViewById(R.id.btnAddTask);
		addTaskButton.setOnClickListener(new TaskListAddClickListener(this));

		// A long press on the add button starts the same speech recognition as the voice button
		// and returns true so no plain click follows.
		addTaskButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final int REQUEST_CODE = 1;
				Intent speechIntent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

				String languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;

				speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						languageModel);

				startActivityForResult(speechIntent, REQUEST_CODE);

				return true;
			}

		});

		addTaskButton.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.btn_add_task_slide_up));

		tempList = (TaskCustomListView) rootView.findViewById(R.id.lvTaskTemp);

		ArrayList<TreeNode> items;
		items = new ArrayList<TreeNode>();

		// Starts empty; saveNewTask appends to it while add mode is active.
		tempAdapter = new TaskListAdapter2<TreeNode>(getActivity(), this,
				R.layout.row_task, items);

		tempList.setAdapter(tempAdapter);

		mainList = (TaskCustomListView) rootView
				.findViewById(android.R.id.list);
		// Enables all four swipe buttons; their clicks arrive in onDeleteClick, onDateClick,
		// onAlertClick and onListClick.
		mainList.setSwipeDeleteButtonVisible(true);
		mainList.setSwipeDateButtonVisible(true);
		mainList.setSwipeAlertButtonVisible(true);
		mainList.setSwipeListButtonVisible(true);
		mainList.setLongClickable(true);

		mainList.setSingleTapListener(singleTapListener);
		mainList.setLongPressListener(longPressListener);

		mainList.setDoubleTapListener(doubleTapListener);
		mainList.setDragListener(dragListener);
		mainList.setSwipeListener(swipeListener);

		mainList.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				return true;
			}
		});

		emptyView = rootView.findViewById(R.id.custom_empty_view);

		return rootView;
	}

	/**
	 * restartLoader, unlike initLoader, discards any earlier result, so every activity creation
	 * loads fresh data. It runs after onCreateView, so parentId and parentDepth are already set
	 * when buildLoader reads them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Request code 0 reports a finished task activity: it refreshes the list, menu and host
	 * activity and hides the keyboard. Request code 1 handles speech results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				scheduleRefresh();
				updateMoveToCompletedMenu();
				TaskDetailsListActivity activity = getTaskActivity();
				activity.onTasksChanged();
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {


				// Only the best match is used. If it contains "search", every occurrence is
				// replaced by a space and a web search starts, so "search weather" is sent as "
				// weather". Otherwise the text is appended to the entry box after a space: "buy"
				// plus "milk" gives "buy milk".
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (!matches.isEmpty()) {
					if (matches.get(0).contains("search")) {
						String searchQuery = matches.get(0).replace("search", " ");
						Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
						search.putExtra(SearchManager.QUERY, searchQuery);
						startActivity(search);
					} else {
						if (!newTaskInput.getText().toString().isEmpty())
							newTaskInput.setText(newTaskInput.getText() + " " + matches.get(0));
						else
							newTaskInput.setText(matches.get(0));
						// Puts the cursor at the end and forces the keyboard open so the user can
						// keep typing after dictation.
						newTaskInput.setSelection(newTaskInput.length()); newTaskInput.setSelected(true); newTaskInput.requestFocus(); getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}

			} else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR
					|| resultCode == RecognizerIntent.RESULT_CLIENT_ERROR
					|| resultCode == RecognizerIntent.RESULT_NETWORK_ERROR
					|| resultCode == RecognizerIntent.RESULT_NO_MATCH
					|| resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
				// Only the listed recognizer error codes show the toast; a cancelled recognition
				// shows nothing.
				Toast.makeText(getActivity(),
						getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("parentId", parentId);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		this.menu = menu;
		updateMoveToCompletedMenu();
	}

	/**
	 * The move-to-completed item is visible only while the repository reports at least one
	 * completed task under parentId.
	 */
	final void updateMoveToCompletedMenu() {
		if (this.menu != null) {
			if (mTaskRepository.getCompletedCount(parentId) > 0) {
				this.menu.findItem(R.id.menu_move_to_completed).setVisible(true);
			} else {
				this.menu.findItem(R.id.menu_move_to_completed).setVisible(false);
			}
		}
	}

	final void showTaskActions() {
		if (this.menu != null) {
			this.menu.findItem(R.id.menu_task_done).setVisible(true);
			this.menu.findItem(R.id.menu_move_left).setVisible(true);
			this.menu.findItem(R.id.menu_move_right).setVisible(true);
		}
	}

	/**
	 * Hides the add-mode actions and recomputes the move-to-completed item, since it may have
	 * changed while adding.
	 */
	private void hideTaskActions() {
		if (this.menu != null) {
			this.menu.findItem(R.id.menu_task_done).setVisible(false);
			this.menu.findItem(R.id.menu_move_left).setVisible(false);
			this.menu.findItem(R.id.menu_move_right).setVisible(false);
			if (mTaskRepository.getCompletedCount(parentId) > 0) {
				this.menu.findItem(R.id.menu_move_to_completed).setVisible(true);
			} else {
				this.menu.findItem(R.id.menu_move_to_completed).setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Outdenting stops at level 0. It is also blocked while the first main row sits deeper
		// than the current level, because saveNewTask reparents that row under a new task that is
		// shallower than it. Example: with indentLevel 1 and a first row at level 2, the level
		// stays 1.
		case (R.id.menu_move_left):
			if (indentLevel == 0) {
				break;
			}
			if (mainAdapter.getCount() > 0) {
				TreeNode referenceItem = mainAdapter.itemAt(0);
				if (referenceItem.getLevel() > indentLevel) {
					break;
				}
			}

			indentLevel--;
			updateNewTaskLayout();
			break;
		// Indenting needs a previously saved row, and the new level may exceed that row's level by
		// at most one. With the last row at level 0, indentLevel 0 becomes 1, but at 1 the button
		// does nothing.
		case (R.id.menu_move_right):
			if (tempAdapter.getCount() == 0) {
				break;
			}

			TreeNode trackItem = tempAdapter.itemAt(tempAdapter.getCount() - 1);
			if (trackItem.getLevel() < indentLevel) {
				break;
			}

			indentLevel++;
			updateNewTaskLayout();
			break;
		// Saves any typed text, then leaves add mode and rebuilds the list.
		case (R.id.menu_task_done):
			saveNewTask();
			reloadTasks();
			break;

		// Both dialog buttons share one listener, which tells them apart by the button it
		// receives.
		case (R.id.menu_move_to_completed):
			mainList.showOptionsRow();
			CustomDialogFragment newFragment = new CustomDialogFragment();
			newFragment.setTitleResId(R.string.message_move_to_completed_title);
			newFragment.setMessageResId(R.string.message_move_to_completed);
			newFragment.setPositiveButton(R.string.yes, moveCompletedListener);
			newFragment.setNegativeButton(R.string.no, moveCompletedListener);
			newFragment.show(getFragmentManager(), "dialogMoveToCompleted");
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Hiding the list during a load also hides the empty view, so it does not show over the
	 * loading indicator.
	 */
	@Override
	public void setListShown(boolean transition) {
		super.setListShown(transition);
		if (!transition) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the list until onLoadFinished shows it again. The loader gets parentDepth plus 1, the
	 * same offset reloadTasks passes to the converter.
	 */
	public TaskListLoader buildLoader(int id, Bundle args) {
		setListShown(false);
		TaskListLoader loader = new TaskListLoader(getActivity());
		loader.setFragment(this);
		loader.setGroupId(parentId);
		loader.setOffsetDays(parentDepth + 1);
		return loader;
	}

	/**
	 * On success it swaps in the loaded adapter while keeping the scroll position: with first
	 * visible row 12 whose top is at -30 px, the list is restored to row 12 at -30. On failure the
	 * old adapter stays, and the exception is logged and reported to analytics. In both cases the
	 * selection is cleared and the empty view is updated.
	 */
	@Override
	public void onLoadFinished(Loader<LoaderResult<TaskData>> loader,
			LoaderResult<TaskData> result) {
		if (result.getException() == null) {
			mainAdapter = result.getData().getAdapter();
			int firstPos = mainList.getFirstVisiblePosition();
			View firstView = mainList.getChildAt(0);
			int firstOffset = firstView == null ? 0 : firstView.getTop();
			mainList.setAdapter(mainAdapter);
			mainList.setSelectionFromTop(firstPos, firstOffset);
		} else {
			Log.e("todoapp", "onLoadFinished", result.getException());
			EasyTracker.getInstance(this.getActivity()).send(
					MapBuilder.createException(
							ThreadExceptionParser
									.describeCurrentThread(result.getException()),
							false).build());
		}
		setListShown(true);
		selectedTaskId = null;
		mainList.resetModes();

		if (mainAdapter != null && mainAdapter.getCount() > 0) {
			hideEmptyView();
		} else {
			showEmptyView();
		}
	}

	@Override
	public void onLoaderReset(Loader<LoaderResult<TaskData>> loader) {
		mainList.setAdapter(null);
	}

	/**
	 * Runs only when the empty view is not already visible. The view becomes visible as the
	 * fade-in starts so the animation can be seen, and the add button jumps to draw attention.
	 */
	final void showEmptyView() {
		if (emptyView.getVisibility() != View.VISIBLE) {

			addTaskButton.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.btn_add_task_jump));

			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_in);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
					emptyView.setVisibility(View.VISIBLE);
				}
			});

			emptyView.startAnimation(animation);
		}
	}

	/**
	 * Visibility switches to GONE only when the fade-out ends; hiding it first would cut the
	 * animation off.
	 */
	final void hideEmptyView() {
		if (emptyView.getVisibility() != View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					emptyView.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});

			emptyView.startAnimation(animation);
		}
	}

	/**
	 * Does nothing without a selected task or when that task no longer exists. The message warns
	 * about child removal when countByStatus reports a non-zero count, and both buttons go to
	 * deleteConfirmListener.
	 */
	@Override
	public void onDeleteClick(View view) {
		if (selectedTaskId == null
				|| this.mTaskRepository.findById(selectedTaskId) == null) {
			return;
		}

		int childCount = mTaskRepository.countByStatus(selectedTaskId);
		String message = getString(R.string.message_delete_task);
		if (childCount > 0) {
			message += " "
					+ getString(R.string.message_delete_task_remove_childs);
		}

		CustomDialogFragment newFragment = new CustomDialogFragment();
		newFragment.setTitleResId(R.string.message_delete_task_title);
		newFragment.setMessageText(message);
		newFragment.setNegativeButton(R.string.no, deleteConfirmListener);
		newFragment.setPositiveButton(R.string.yes, deleteConfirmListener);
		newFragment.show(getFragmentManager(), "deleteDialog");
	}

	/**
	 * The picker gets this fragment as its target, and the chosen list comes back through
	 * onListSelected.
	 */
	@Override
	public void onListClick(View view) {
		if (selectedTaskId == null) {
			return;
		}

		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(selectedTaskId);

		TaskListPickerDialog dialog = new TaskListPickerDialog();
		dialog.setSelectedListId(task.getSharedList().getSharedListId());
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(),
				"taskListDialogFragment");
	}

	/**
	 * Moves the selected task to another list as a top-level task. Choosing its current list does
	 * nothing, and a target list already at the user's task limit shows the billing dialog
	 * instead.
	 */
	@Override
	public void onListSelected(int listId) {
		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(selectedTaskId);
		if (task.getSharedList().getSharedListId() == listId) {
			return;
		}

		com.valrovel.model.SharedList list = mTaskListRepository.findById(listId);

		com.valrovel.model.User user = mUserRepository.getUser();
		int taskCount = mTaskRepository.countByListId(listId);
		if (user.getMaxCurrentTasks() <= taskCount) {
			BillingFeatureDialog billingDialog = new BillingFeatureDialog();

			if (list.getIsShared()) {
				billingDialog
						.setMessageResId2(R.string.billing_feature_shared_tasks);
			} else {
				billingDialog.setMessageResId2(R.string.billing_feature_tasks);
			}

			billingDialog.show(
					getActivity().getSupportFragmentManager(), "billingDialogFragment");
			return;
		}

		long modificationDate = DateUtils.currentSecondUtc();

		// Places the task 10 below the list's smallest value from getMinDuration, plus
		// getCompletionRate. For example, 100 and 0.5 give 90.5.
		double position = mTaskRepository.getMinDuration(listId);
		task.setSharedList(list);
		task.setPosition(position - 10d + mTaskHelper.getCompletionRate());
		task.setDepth(0);
		task.setParent(null);
		task.setModificationDate(modificationDate);
		task.setPositionModificationDate(modificationDate);
		task.setIsSynchronize(false);

		mTaskRepository.update6(task);
		mTaskHelper.attachTaskToList(task, list, modificationDate);

		// The moved task leaves this list, so the whole list is reloaded instead of patching rows.
		getLoaderManager().restartLoader(0, null, this);

		needsRefresh = true;

		mWidgetHelper.hideProgress();
		TaskDetailsListActivity activity = getTaskActivity();
		activity.onTasksChanged();
		mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
	}

	/**
	 * Ignored while the entry box is open. It flips the collapsed state of the row's task, saves
	 * it, and posts a refresh so the hidden or shown children are rebuilt.
	 */
	@Override
	public void onArrowClick(View view) {
		if (newTaskLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		int position = mainList.getPositionForView(view);

		if (mainAdapter != null) {
			TreeNode item = mainAdapter.itemAt(position);
			com.valrovel.model.SharedTask task = mTaskRepository
					.findById(item.getPriority());

			task.setModificationDate(DateUtils.currentSecondUtc());
			task.setIsCollapsed(!task.getIsCollapsed());
			mTaskRepository.update6(task);

			scheduleRefresh();

			needsRefresh = true;
			mWidgetHelper.hideProgress();

			TaskDetailsListActivity activity = getTaskActivity();
			activity.onTasksChanged();
			mSynchronizeHelper.enablePeriodicSync(activity
					.getApplicationContext());
		}
	}

	/**
	 * The stored due date has the zone offset removed before it goes to the picker;
	 * onDueDateSelected adds it back to the picked value.
	 */
	@Override
	public void onDateClick(View view) {
		if (selectedTaskId == null) {
			return;
		}

		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(selectedTaskId);
		Long dueDate = task.getDueDate();

		DueDatePickerDialog dialog = new DueDatePickerDialog();
		dialog.setSelectedDate(DateUtils.removeZoneOffset(dueDate));
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "dueDateDialogFragment");
	}

	/**
	 * Saves only a changed date, although a null current date always counts as changed. Clearing
	 * the due date also turns repetition off.
	 */
	@Override
	public void onDueDateSelected(Long value) {
		Long dueDate = DateUtils.addZoneOffset(value);
		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(selectedTaskId);
		Long currentDueDate = task.getDueDate();
		if (currentDueDate == null || !currentDueDate.equals(dueDate)) {
			long modificationDate = DateUtils.currentSecondUtc();

			task.setDueDate(dueDate);
			task.setIsDueSet(dueDate != null);
			task.setDateModificationDate(modificationDate);
			task.setIsSynchronize(false);

			if (!task.getIsDueSet()) {
				task.setRepeatType(TaskRepeatType.NONE);
			}

			mTaskRepository.update6(task);

			// The row is removed, updated and reinserted at the same index, so the adapter sees
			// the change. Its order is the day count from today's start to the due date, and its
			// label is built from that count.
			TreeNode item = mainAdapter.itemAt(editPosition);
			mainAdapter.remove(item);
			item.setDeleted(task.getRepeatType() != TaskRepeatType.NONE);
			item.setPinned(task.getIsDueSet());

			int offset = DateUtils.daysBetween(DateUtils.todayStartOffsetMillis(),
					task.getDueDate());
			item.setOrder(offset);
			item.setCode(DateUtils.dayLabel(task.getDueDate(), item.getOrder()));
			mainAdapter.insert(item, editPosition);
			mainAdapter.notifyDataSetChanged();

			mainList.showOptionsRow();
			needsRefresh = true;

			mWidgetHelper.hideProgress();

			TaskDetailsListActivity activity = getTaskActivity();
			activity.onTasksChanged();
			mSynchronizeHelper.enablePeriodicSync(activity
					.getApplicationContext());
		}
	}

	@Override
	public void onAlertClick(View view) {
		if (selectedTaskId == null) {
			return;
		}

		com.valrovel.model.SharedTask task = mTaskRepository.findById(selectedTaskId);
		Long alertDate = task.getAlertDate();

		DateTimePickerDialog dialog = new DateTimePickerDialog();
		dialog.setSelectedDateMillis(alertDate);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "alertDateDialogFragment");
	}

	/**
	 * Receives the alert time from DateTimePickerDialog and saves only a changed value; a null
	 * current alert always counts as changed. Repetition is turned off only when neither an alert
	 * nor a due date remains.
	 */
	@Override
	public void onResult(Long value) {
		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(selectedTaskId);
		Long currentAlertDate = task.getAlertDate();
		if (currentAlertDate == null || !currentAlertDate.equals(value)) {
			Long modificationDate = DateUtils.currentSecondUtc();

			task.setIsAlertSet(value != null);
			task.setAlertDate(value);
			task.setSnoozeDate(null);
			task.setIsNotified(false);
			task.setPersonalValuesModificationDate(modificationDate);
			task.setIsSynchronize(false);

			if (!task.getIsAlertSet() && !task.getIsDueSet()) {
				task.setRepeatType(TaskRepeatType.NONE);
			}

			mTaskRepository.update6(task);

			// Rebuilds the row at editPosition the same way onDueDateSelected does, using the day
			// offset of the alert time from today's start.
			TreeNode item = mainAdapter.itemAt(editPosition);
			mainAdapter.remove(item);
			item.setDeleted(task.getRepeatType() != TaskRepeatType.NONE);
			item.setChecked(task.getIsAlertSet());

			int dayOffset = DateUtils.daysBetween(
					DateUtils.todayStartMillis(), task.getAlertDate());
			item.setOffset(dayOffset);
			item.setPath(DateUtils.dayWithTimeLabel(task.getAlertDate(),
					item.getOffset()));
			mainAdapter.insert(item, editPosition);
			mainAdapter.notifyDataSetChanged();

			mainList.showOptionsRow();
			needsRefresh = true;
			mAlertHelper.clearTasks();

			mWidgetHelper.hideProgress();

			TaskDetailsListActivity activity = getTaskActivity();
			activity.onTasksChanged();
			mSynchronizeHelper.enablePeriodicSync(activity
					.getApplicationContext());
		}
	}

	/**
	 * Ignored in add mode, without an adapter, or on a row with no task. When the repository count
	 * for the row's task is zero, the task is toggled at once. Otherwise a confirm dialog receives
	 * the row position and this fragment as target, and refreshing is paused while it is open.
	 */
	@Override
	public void onCheckboxClick(View view) {
		if (newTaskLayout.getVisibility() == View.VISIBLE
				|| mainAdapter == null) {
			return;
		}

		boolean hasUncompletedChildren = false;
		int position = mainList.getPositionForView(view);

		TreeNode item = mainAdapter.itemAt(position);
		if (item == null || item.getPriority() == 0) {
			return;
		}

		int uncompletedCount = mTaskRepository.countByListIdAndFlag(
				item.getPriority(), false);

		if (uncompletedCount == 0) {
			onSelected(position);
			return;
		} else {
			hasUncompletedChildren = true;
		}

		if (hasUncompletedChildren) {
			needsRefresh = false;
			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setDefaultMessageId(position);
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "completeDialogFragment");
		}
	}

	/**
	 * Toggles completion of the task at the given row and patches the adapter in place instead of
	 * reloading. Reopening a task also reopens its ancestors. Completing a task also completes the
	 * deeper rows that follow it and, for repeating tasks, inserts a fresh copy.
	 */
	@Override
	public void onSelected(Integer position) {
		if (mainAdapter == null) {
			return;
		}

		TreeNode item = mainAdapter.itemAt(position);
		if (item == null || item.getPriority() == 0) {
			return;
		}

		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(item.getPriority());
		com.valrovel.model.SharedList list = task.getSharedList();
		if (task == null || list == null) {
			return;
		}

		Long modificationDate = DateUtils.currentSecondUtc();

		if (task.getIsCompleted()) {
			task.setIsCompleted(false);
			task.setCompletionDate(null);

			// The row is reinserted at its own index with the expanded flag cleared, which matches
			// saveNewTask, where that flag mirrors completion.
			mainAdapter.remove(item);

			item.setExpanded(false);
			mainAdapter.insert(item, position);

			if (task.getIsLocationSet()) {
				Geofence request = mLocationHelper
						.createGeofenceForTask(task);
				mGeofenceRequester.setInProgress(false);
				mGeofenceRequester.addGeofence(request);
			}

			// A nested row reopens its ancestors by walking upward through the rows above it; a
			// top-level row instead restores the task's parent through the helper.
			if (item.getLevel() > 0) {
				uncompleteItems(item.getLevel(), position - 1);
			} else {
				mTaskHelper.restoreTask(task.getParent());
			}
		} else {
			com.valrovel.model.User user = mUserRepository.getUser();

			// Completing a repeating task creates a copy, so the task limit of its list is checked
			// first. At the limit the billing dialog appears and nothing changes.
			if (task.getRepeatType() != TaskRepeatType.NONE) {
				int taskCount = mTaskRepository.countByListId(list.getSharedListId());
				if (user.getMaxCurrentTasks() <= taskCount) {
					BillingFeatureDialog billingDialog = new BillingFeatureDialog();
					if (list.getIsShared()) {
						billingDialog
								.setMessageResId2(R.string.billing_feature_shared_tasks);
					} else {
						billingDialog
								.setMessageResId2(R.string.billing_feature_tasks);
					}

					billingDialog.show(getFragmentManager(), "billingDialogFragment");

					selectedTaskId = null;
					needsRefresh = true;
					mainList.resetModes();
					return;
				}
			}

			task.setIsCompleted(true);
			task.setCompletionDate(modificationDate);

			if (user.getAutoMoveToCompleted()) {
				task.setIsMovedToCompleted(true);
			}

			if (task.getIsLocationSet()) {
				mGeofenceRemover.setInProgress(false);
				mGeofenceRemover.removeGeofence(task.getTaskId().toString());
			}

			// The copy goes after the completed row's subtree. Example: completed row at 3 whose
			// rows 4 and 5 are deeper than the copy's level places it at 6. The original then
			// stops repeating.
			if (task.getRepeatType() != TaskRepeatType.NONE) {
				com.valrovel.model.SharedTask newTask = mTaskHelper
						.copyTask(task);

				int startChildrenIndex = position + 1;
				int depthOffset = parentDepth + 1;

				int skip = skipDeeperItems(startChildrenIndex,
						newTask.getDepth() - depthOffset);
				TreeNode newTaskItem = mConverter.convertTaskItem(
						newTask, newTask.getDepth(), Integer.valueOf(depthOffset));
				mainAdapter.insert(newTaskItem, skip);

				task.setRepeatType(TaskRepeatType.NONE);
				task.setDateModificationDate(modificationDate);
			}

			mAlertHelper.selectTask(task.getTaskId());

			if (task.getIsCollapsed()) {
				mTaskHelper.updateCompletedTask(task);
			}

			// Descendants are completed before this row is removed, so the indexes after position
			// still line up with its subtree. With auto-move on, the row is not reinserted and
			// leaves the list.
			completeRange(task.getDepth(), position + 1);
			mainAdapter.remove(item);

			if (!user.getAutoMoveToCompleted()) {
				item.setExpanded(true);
				item.setDeleted(false);
				mainAdapter.insert(item, position);
			}
		}

		task.setModificationDate(modificationDate);
		task.setIsSynchronize(false);
		mTaskRepository.update6(task);

		mainAdapter.notifyDataSetChanged();
		mAlertHelper.clearTasks();
		updateMoveToCompletedMenu();
		needsRefresh = true;

		mWidgetHelper.hideProgress();

		TaskDetailsListActivity activity = getTaskActivity();
		activity.onTasksChanged();
		mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
	}

	/**
	 * Completes rows recursively from position onward while they are deeper than the given
	 * absolute depth. A row's level plus parentDepth plus 1 gives its absolute depth. Example:
	 * with parentDepth 0 and depth 1, a row at level 1 (absolute 2) is completed, while a level 0
	 * row (absolute 1) stops the walk. Recursion depth equals the number of rows processed.
	 */
	public void completeRange(int depth, int position) {
		if (mainAdapter == null || position >= mainAdapter.getCount()) {
			return;
		}

		TreeNode item = mainAdapter.itemAt(position);
		if (depth >= item.getLevel() + parentDepth + 1 || item == null
				|| item.getPriority() == 0) {
			return;
		}

		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(item.getPriority());
		if (task == null) {
			return;
		}

		long modificationDate = DateUtils.currentSecondUtc();

		com.valrovel.model.User user = mUserRepository.getUser();

		task.setIsCompleted(true);
		task.setCompletionDate(modificationDate);

		if (user.getAutoMoveToCompleted()) {
			task.setIsMovedToCompleted(true);
		}

		task.setIsSynchronize(false);
		task.setModificationDate(modificationDate);

		mTaskRepository.update6(task);

		if (task.getIsLocationSet()) {
			mGeofenceRemover.setInProgress(false);
			mGeofenceRemover.removeGeofence(task
					.getTaskId().toString());
		}

		mAlertHelper.selectTask(task.getTaskId());

		if (task.getIsCollapsed()) {
			mTaskHelper.updateCompletedTask(task);
		}

		// Later rows are handled before this one is removed, so removing it never shifts an index
		// still to be visited. Rows are therefore removed from the end backward.
		completeRange(depth, position + 1);

		mainAdapter.remove(item);

		if (!user.getAutoMoveToCompleted()) {
			item.setExpanded(true);
			mainAdapter.insert(item, position);
		}
	}

	/**
	 * Walks backward from position, skipping rows at or deeper than depth, to the nearest
	 * shallower row, which is the ancestor. That ancestor is reopened and the walk continues from
	 * its level. Example: from a level 2 row, rows at level 2 are skipped, the level 1 row above
	 * is reopened, and the search then looks for level 0.
	 */
	private void uncompleteItems(int depth, int position) {
		if (mainAdapter == null) {
			return;
		}

		TreeNode item = mainAdapter.itemAt(position);
		if (item == null || item.getPriority() == 0) {
			return;
		}

		if (item.getLevel() >= depth) {
			uncompleteItems(depth, position - 1);
			return;
		}

		com.valrovel.model.SharedTask task = mTaskRepository
				.findById(item.getPriority());
		if (task == null) {
			return;
		}

		long modificationDate = DateUtils.currentSecondUtc();

		task.setIsMovedToCompleted(false);
		task.setIsCompleted(false);
		task.setIsSynchronize(false);
		task.setModificationDate(modificationDate);
		task.setCompletionDate(null);

		mTaskRepository.update6(task);

		mainAdapter.remove(item);

		item.setExpanded(false);
		mainAdapter.insert(item, position);

		if (task.getIsLocationSet()) {
			Geofence request = mLocationHelper
					.createGeofenceForTask(task);
			mGeofenceRequester.setInProgress(false);
			mGeofenceRequester.addGeofence(request);
		}

		// Upon reaching a top-level row, the helper restores the task's parent, the same step
		// onSelected takes for a top-level row.
		if (item.getLevel() > 0) {
			uncompleteItems(item.getLevel(), position - 1);
		} else {
			mTaskHelper.restoreTask(task.getParent());
		}

		if (task.getDepth() == 0) {

		}
	}

	@Override
	public void onFinished() {
		needsRefresh = true;
	}

	/**
	 * Opens add mode: the indent and the scroll target start from 0, the entry box appears
	 * prefilled with taskTitle, the cursor goes to the end, and the keyboard is forced open. The
	 * add button and the empty view are hidden at once, without animation, and refreshing is
	 * paused until reloadTasks.
	 */
	void enterAddMode(String taskTitle) {
		needsRefresh = false;

		mainList.showOptionsRow();
		firstVisibleIndex = 0;
		indentLevel = 0;

		Animation showAddEntry = AnimationUtils.loadAnimation(getActivity(),
				R.anim.zoom_in);
		newTaskLayout.setVisibility(View.VISIBLE);
		newTaskLayout.startAnimation(showAddEntry);
		newTaskInput.requestFocus();
		newTaskInput.setText(taskTitle);
		if (taskTitle != null) {
			newTaskInput.setSelection(taskTitle.length());
		}
		updateNewTaskLayout();
		addTaskButton.setVisibility(View.GONE);

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(newTaskInput,
				InputMethodManager.SHOW_FORCED);

		showTaskActions();

		mainList.setAddEditMode(true);
		mainList.smoothScrollToPosition(0);

		tempList.setAddEditMode(true);

		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Closes add mode and undoes each step of enterAddMode. The main adapter is rebuilt
	 * synchronously from the repository instead of through the loader. Scrolling goes to
	 * firstVisibleIndex, which saveNewTask may have advanced, at the current top child's offset.
	 */
	final void reloadTasks() {
		newTaskLayout.setVisibility(View.GONE);
		newTaskInput.setText("");
		inputMethodManager.hideSoftInputFromWindow(
				newTaskInput.getWindowToken(), 0);
		isEditingTask = false;
		editTaskId = null;
		indentLevel = 0;
		hideTaskActions();

		addTaskButton.setVisibility(View.VISIBLE);
		tempAdapter.clear();

		View firstView = mainList.getChildAt(0);
		int firstOffset = firstView == null ? 0 : firstView.getTop();
		List<com.valrovel.model.SharedTask> model = mTaskRepository.findOverdueByListId(parentId);
		treeItems = mConverter.convertTaskItems(model,
				Integer.valueOf(parentDepth + 1));
		mainAdapter = new TaskListAdapter2<TreeNode>(getActivity(), this,
				R.layout.row_task, treeItems);
		mainList.setAdapter(mainAdapter);
		mainList.invalidate();
		mainList.setSelectionFromTop(firstVisibleIndex, firstOffset);
		mainList.resetModes();
		mainList.setAddEditMode(false);
		tempList.setAddEditMode(false);

		needsRefresh = true;

		if (mainAdapter != null && mainAdapter.getCount() > 0) {
			hideEmptyView();
		} else {
			showEmptyView();
		}

		mWidgetHelper.hideProgress();

		TaskDetailsListActivity activity = getTaskActivity();
		activity.onTasksChanged();
		mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
	}

	/**
	 * Saves the entry text as a new task, or updates the task with editTaskId when editing, then
	 * records it in the temporary list. Empty text saves nothing. The text is used as typed,
	 * without trimming.
	 */
	final void saveNewTask() {

		com.valrovel.model.SharedTask parent = null;
		com.valrovel.model.SharedTask fallback = null;

		String trimmedTitle = newTaskInput.getText().toString();
		if (trimmedTitle.isEmpty()) {
			return;
		}

		long modificationDate = DateUtils.currentSecondUtc();

		boolean validPrevious = tempAdapter != null & tempAdapter.getCount() > 0;

		// The new task will have depth indentLevel + parentDepth + 1. If the last saved task is
		// exactly one level shallower, it becomes the parent. Example: parentDepth 0, previous
		// depth 1 and indentLevel 1 give parent = previous. Otherwise the previous task's ancestor
		// at the new depth becomes the preceding sibling, and that ancestor's parent becomes the
		// parent.
		if (validPrevious) {
			TreeNode previousItem = tempAdapter.itemAt(tempAdapter
					.getCount() - 1);
			com.valrovel.model.SharedTask previousTask = mTaskRepository.findById(previousItem.getPriority());
			if (previousTask.getDepth() == indentLevel + parentDepth) {
				fallback = previousTask;
				parent = previousTask;
			} else {
				fallback = findAncestorAtDepth(previousTask, indentLevel + parentDepth + 1);
				parent = fallback.getParent();
			}
		} else {
			// With no earlier row in this session, the parent task of the fragment is the parent,
			// and there is no preceding sibling.
			parent = mTaskRepository.findById(parentId);
		}

		double position = computePosition(parentId, parent, fallback);

		com.valrovel.model.SharedTask task;
		if (isEditingTask) {
			task = mTaskRepository.findById(editTaskId);
		} else {
			task = new com.valrovel.model.SharedTask();
			task.setTaskGuid(UUID.randomUUID().toString());
			task.setPersonalValuesId(UUID.randomUUID().toString());
			task.setCreationDate(modificationDate);
			task.setDateModificationDate(modificationDate);
			task.setPersonalValuesModificationDate(modificationDate);
			com.valrovel.model.SharedList list = mTaskListRepository
					.findById(parentTask.getSharedList().getSharedListId());
			task.setSharedList(list);
			task.setIsDeleted(false);
		}

		task.setTitle(trimmedTitle);
		task.setParent(parent);
		task.setPosition(position);
		task.setDepth(indentLevel + parentDepth + 1);
		task.setModificationDate(modificationDate);
		task.setPositionModificationDate(modificationDate);
		task.setIsSynchronize(false);

		if (isEditingTask) {
			mTaskRepository.update6(task);
		} else {
			mTaskRepository.add(task);
		}

		// If the first row of the main list is deeper than the new task, that row, plus the tasks
		// the repository finds near its position under its old parent, is reparented under the new
		// task. The indent then rises by one. Example: indentLevel 0 and a first row at level 1
		// give indentLevel 1.
		if (mainAdapter != null && mainAdapter.getCount() > 0) {
			TreeNode firstItem = mainAdapter.itemAt(0);
			if (firstItem.getLevel() > indentLevel) {
				com.valrovel.model.SharedTask firstTask = mTaskRepository
						.findById(firstItem.getPriority());

				List<com.valrovel.model.SharedTask> children = mTaskRepository.findNearbyByPosition(firstTask.getParent().getTaskId(),
						firstTask.getPosition());
				for (com.valrovel.model.SharedTask child : children) {
					child.setParent(task);
					child.setIsSynchronize(false);
					child.setModificationDate(modificationDate);
					mTaskRepository.update6(child);
				}

				firstTask.setParent(task);
				firstTask.setIsSynchronize(false);
				firstTask.setModificationDate(modificationDate);
				mTaskRepository.update6(firstTask);
				indentLevel++;
			}
		}

		mTaskHelper.restoreTask(parent);

		int taskPosition = mTaskRepository.getTaskPosition(task);
		TreeNode temp = new TreeNode();
		temp.setPriority(task.getTaskId());
		temp.setName(trimmedTitle);
		temp.setSelected(taskPosition > 0);
		temp.setExpanded(task.getIsCompleted());
		// The temporary row stores the same relative level as main rows, which
		// onOptionsItemSelected compares against indentLevel.
		temp.setLevel(task.getDepth() - parentDepth - 1);
		tempAdapter.add(temp);
		// Only the two latest rows stay visible above the entry box. Dropping the oldest moves
		// firstVisibleIndex on by one, so reloadTasks scrolls past it.
		if (tempAdapter.getCount() > 2) {
			TreeNode item = tempAdapter.itemAt(0);
			tempAdapter.remove(item);
			firstVisibleIndex++;
		}
		tempAdapter.notifyDataSetChanged();
		isEditingTask = false;
	}

	/**
	 * Climbs from task through its parents, each fetched again from the repository, until a task
	 * with the given absolute depth is found. Example: from depth 3 to depth 1 takes two steps. It
	 * requires a depth no greater than the starting task's depth.
	 */
	public com.valrovel.model.SharedTask findAncestorAtDepth(
			com.valrovel.model.SharedTask task, int depth) {
		if (task.getDepth() != depth) {
			com.valrovel.model.SharedTask parent = mTaskRepository.findById(task.getParent().getTaskId());
			return findAncestorAtDepth(parent, depth);
		}

		return task;
	}

	/**
	 * Returns the first index at or after current whose row is not deeper than depth, or the item
	 * count if the list ends first. Example: current 4, rows 4 and 5 deeper and row 6 not deeper
	 * gives 6.
	 */
	public int skipDeeperItems(int current, int depth) {
		int result = current;

		if (mainAdapter.getCount() > current) {
			TreeNode nextItem = mainAdapter.itemAt(current);
			if (nextItem != null && nextItem.getLevel() > depth) {
				result = skipDeeperItems(current + 1, depth);
			}
		}

		return result;
	}

	/**
	 * Picks an ordering value for a new task. With a distinct preceding task, it moves a quarter
	 * of the way toward the repository's offsetAmount, for example previous 100 and offset 140
	 * give 110, or adds 10 when that amount is 0. With no preceding task, or when the preceding
	 * task is the parent, it uses the repository maximum minus 10. getCompletionRate is added in
	 * every case.
	 */
	public double computePosition(int parentId, com.valrovel.model.SharedTask parentTask,
			com.valrovel.model.SharedTask previousTask) {
		double position;

		if (parentTask != null && previousTask != null) {
			if (previousTask.getTaskId() != parentTask.getTaskId()) {
				double offsetAmount = mTaskRepository.computeOffsetAmount(
						parentTask.getTaskId(),
						previousTask.getPosition());

				if (offsetAmount != 0) {
					double currentPosition = previousTask.getPosition();
					position = currentPosition
							+ (offsetAmount - previousTask.getPosition()) / 4
							+ mTaskHelper.getCompletionRate();
				} else {
					position = previousTask.getPosition() + 10d
							+ mTaskHelper.getCompletionRate();
				}
			} else {
				double taskPosition = mTaskRepository
						.getMaxDuration(parentTask.getTaskId());
				position = taskPosition - 10d
						+ mTaskHelper.getCompletionRate();
			}
		} else if (previousTask != null) {
			double offsetAmount = mTaskRepository.computeOffsetAmount(parentId,
					previousTask.getPosition());

			if (offsetAmount != 0) {
				double currentPosition = previousTask.getPosition();
				position = currentPosition
						+ (offsetAmount - previousTask.getPosition()) / 4
						+ mTaskHelper.getCompletionRate();
			} else {
				position = previousTask.getPosition() + 10d
						+ mTaskHelper.getCompletionRate();
			}
		} else {
			double taskPosition = mTaskRepository.getMaxDuration(parentId);
			position = taskPosition - 10d
					+ mTaskHelper.getCompletionRate();
		}

		return position;
	}

	/**
	 * Recursively sets each task returned by findSiblingsOf to the given task's depth plus 1, then
	 * repeats for its own results, so a whole subtree can be renumbered. Each changed task is
	 * marked unsynchronized and saved.
	 */
	void updateChildDepths(com.valrovel.model.SharedTask task) {
		List<com.valrovel.model.SharedTask> children = mTaskRepository.findSiblingsOf(task);
		for (com.valrovel.model.SharedTask child : children) {
			child.setDepth(task.getDepth() + 1);
			child.setIsSynchronize(false);
			child.setModificationDate(DateUtils.currentSecondUtc());
			mTaskRepository.update6(child);
			updateChildDepths(child);
		}
	}

	final void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(newTaskInput.getWindowToken(), 0);
	}

	/**
	 * Builds fresh layout params each call: a left margin of indentLevel × 50 px (indentLevel 2
	 * gives 100 px), kept below the temporary list so the entry box sits under the rows just
	 * added.
	 */
	final void updateNewTaskLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(indentLevel * 50, 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, R.id.lvTaskTemp);
		newTaskLayout.setLayoutParams(params);
	}

	final void removePendingItem() {
		if (pendingItem != null) {
			mainAdapter.remove(pendingItem);
			pendingItem = null;
		}
	}

	/**
	 * Posts the refresh to a Handler on the calling thread's looper, so it runs after the current
	 * event has finished.
	 */
	final void scheduleRefresh() {
		new Handler().post(new TaskListRefresher(this));
	}

	/**
	 * The host must be a TaskDetailsListActivity, or the cast throws; the result is null while the
	 * fragment is detached.
	 */
	final TaskDetailsListActivity getTaskActivity() {
		return (TaskDetailsListActivity) getActivity();
	}
}
