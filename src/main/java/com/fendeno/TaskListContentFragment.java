/*
 * Shows the tasks of one list in a custom list view and lets the user add, complete, move, date,
 * alert and collapse them in place. A loader fills the main adapter in onLoadFinished. Row
 * gestures and picker dialogs call back into this fragment, and most of those callbacks follow the
 * same steps: update the task through the repository, patch the adapter row in place, set
 * reloadNeeded, refresh the drawer and enable periodic sync. New tasks are typed into a panel
 * above the list, and the rows just added are echoed into a small temporary adapter. Dialog
 * callbacks read selectedTaskId and selectedPosition, so both must still point at the row that
 * opened the dialog.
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

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.adapter.TaskRowListener;
import com.valrovel.enumerator.ContentMenuType;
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
import com.valrovel.loader.LoaderResult;
import com.valrovel.loader.SharedTaskLoader;
import com.valrovel.loader.TaskData;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.view.RowActionListener;
import com.valrovel.view.TaskCustomListView;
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
import java.util.UUID;

import roboguice.fragment.RoboListFragment;

/**
 * Implements the loader callbacks and the row, result, date and list-selection callbacks itself,
 * so adapters and dialogs targeted at this fragment report straight back to it.
 */
public class TaskListContentFragment extends RoboListFragment 
	implements LoaderManager.LoaderCallbacks<LoaderResult<TaskData>>, TaskRowListener, ResultListener, TaskDateListener, ListSelectionCallback, ResultCallback {

	/**
	 * Captured in onPrepareOptionsMenu. Until then it is null, and every menu-toggling method
	 * checks for null and does nothing.
	 */
	private Menu optionsMenu;

	/**
	 * Shows only the rows created during the current add session, backed by tempAdapter rather
	 * than the loaded adapter.
	 */
	TaskCustomListView tempListView;
	RelativeLayout newTaskLayout;
	TaskCustomListView taskListView;
	/**
	 * Adapter index that the due-date and alert callbacks use to swap the edited row in place, so
	 * it must match the row of selectedTaskId.
	 */
	int selectedPosition;
	EditText newTaskEditText;
	/**
	 * When non-null, removeHighlight takes this row out of the main adapter and clears the field.
	 */
	TreeNode pendingTask;
	/**
	 * Set to false while the contents of tasks are being edited here.
	 */
	boolean reloadNeeded = true;
	/**
	 * The caching adapter. This contains the time-consuming data.
	 */
	TaskListAdapter2<TreeNode> adapter = null;
	
	/**
	 * A view only to show new tasks is added.
	 */
	TaskListAdapter2<TreeNode> tempAdapter = null;

	View emptyView;
	/**
	 * Items from the last successful load. A failed load leaves the previous value in place.
	 */
	ArrayList<TreeNode> taskItems;
	/**
	 * Read from the saved state or arguments in onCreateView. onSaveInstanceState calls getValue
	 * on it, so it has to be set by then.
	 */
	ContentMenuType contentMenuType;
	/**
	 * List id to show the tasks.
	 */
	int taskListId = 0;

	/**
	 * Hierarchy of the last task to add the new task. 
	 */
	int indentLevel = 0;

	/**
	 * Task id when editing. This is null when adding.
	 */
	Integer editingTaskId = null;

	/**
	 * The task ID of the selected row.
	 */
	Integer selectedTaskId = null;

	/**
	 * Hidden while the add panel is open.
	 */
	ImageButton addTaskButton;
	/**
	 * When true, saveNewTask updates the task with editingTaskId instead of creating one. Each
	 * non-empty save sets it back to false.
	 */
	boolean editMode = false;
	/**
	 * Collaborators injected by RoboGuice. The task repository, task helper and sync helper are
	 * used by nearly every row action below.
	 */
	@Inject ActivityTracker mActivityHelper;
	@Inject private TaskListView mAlertHelper;
	@Inject private SharedListStore mTaskListRepository;
	@Inject SharedTaskStore mTaskRepository;
	@Inject ModelConverter mConverter;
	@Inject private GeofenceHelper mLocationHelper;
	@Inject private GeofenceRequester mGeofenceRequester;
	@Inject private GeofenceRemover mGeofenceRemover;
	@Inject UserStore mUserRepository;
	@Inject TaskHelper mTaskHelper;
	@Inject SyncHelper mSynchronizeHelper;
	@Inject ProgressController mWidgetHelper;

	/**
	 * Looked up in showAddTask, so it stays null until the add panel has been opened once.
	 */
	InputMethodManager inputMethodManager;

	/**
	 * The overflow added temp tasks.
	 */
	int overflowCount = 0;
	
	/**
	 * Each listener is built with the fragment instance and handed to views or dialogs later, so
	 * one listener object serves both buttons of a dialog.
	 */
	private DialogInterface.OnClickListener okCancelListener = new MainMoveCompletedListener(this);
	private RowActionListener doubleTapHandler = new RowEditListener(this);
	private View.OnKeyListener keyHandler = new AddTaskKeyListener(this);
	private TaskRowLongPressListener longPressHandler = new MenuButtonListener(this);
	private TaskRowSelectListener singleTapHandler = new TaskItemClickListener(this);
	private TaskSwipeCallback dragHandler = new TaskTouchDragListener(this);
	private TaskSwipeController swipeHandler = new TaskSwipeGestureHandler(this);
	private DialogInterface.OnClickListener deleteDialogListener = new MainDeleteTaskListener(this); 

	/**
	 * Delegates to createTaskLoader, which also hides the list until the load finishes.
	 */
	@Override
	public Loader<LoaderResult<TaskData>> onCreateLoader(int id, Bundle bundle) {
		return createTaskLoader(id, bundle);
	}

	/**
	 * Lets the stock list fragment build its root, detaches that root's own list view and nests
	 * the root inside the custom layout's wrapper. setListShown keeps working through the root's
	 * containers. The custom layout must supply its own view with android.R.id.list, because
	 * onCreateView looks that id up in the inflated layout.
	 */
	private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, bundle);

        // We need to steal the ListView from the root view that was created.
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        ((ViewGroup) listView.getParent()).removeView(listView);

        // Now inflate our custom content view that we want in this fragment.
        View content = inflater.inflate(R.layout.fragment_task, container, false);
        FrameLayout wrapper = (FrameLayout) content.findViewById(R.id.list_fragment_replacement);
        wrapper.addView(root);
        return content;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved state wins over arguments: the arguments are read only when there is no saved
		// bundle, so a recreated fragment shows the list it last saved.
		View view = createContentView(inflater, container, savedInstanceState);
		Bundle bundle = savedInstanceState;
		Log.i("valrovel", "onCreateView");
		if (bundle == null) {
			bundle = getArguments();
		}
		
		if (bundle != null) {
			// menu type. This value must be set when creating the original fragment.
			if (bundle.containsKey("contentMenuType")) {
				contentMenuType = ContentMenuType.fromValue(bundle.getInt("contentMenuType"));
			}
	
			// list id that is displayed on the screen.
			if (bundle.containsKey("taskListId")) {
				taskListId = bundle.getInt("taskListId");
			}		
		}
		
		// Required for onPrepareOptionsMenu to be called, which is where optionsMenu is captured.
		setHasOptionsMenu(true);

		// Task entering of new tasks.
		newTaskLayout = (RelativeLayout)view.findViewById(R.id.editTextNewTaskLayout);
		newTaskEditText = (EditText)view.findViewById(R.id.editTextNewTask);
		newTaskEditText.setOnKeyListener(keyHandler);
		
		// Voice recognition button.
		voiceButton = (ImageButton)view.findViewById(R.id.btnVoiceNewTask);
		voiceButton.setOnClickListener(new VoiceInputClickListener(this));
		
		// Looked up in the activity's hierarchy rather than this fragment's view. When the
		// activity has no such layout the result is null and no drag listener is set.
		twoPaneLayout = (LinearLayout) getMainActivity().findViewById(R.id.twopane_layout);
		if(twoPaneLayout != null)twoPaneLayout.setOnDragListener(new DragEndListener2(this));

		taskListLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutTaskList);
		taskListLayout.setOnDragListener(new DragEndListener2(this));
		
		addTaskButton = (ImageButton)view.findViewById(R.id.btnAddTask);
		addTaskButton.setOnClickListener(new AddTaskClickListener2(this));
		addTaskButton.setOnLongClickListener(new TaskLongClickListener2(this));
		addTaskButton.setAnimation(AnimationUtils.loadAnimation(getMainActivity(), R.anim.btn_add_task_slide_up));
		
		tempListView = (TaskCustomListView)view.findViewById(R.id.lvTaskTemp);
		ArrayList<TreeNode> items = new ArrayList<TreeNode>();
		// Starts empty. saveNewTask appends rows to it and keeps at most two.
		this.tempAdapter = new TaskListAdapter2<TreeNode>(getMainActivity(), this, R.layout.row_task, items);
		this.tempListView.setAdapter(tempAdapter);
		
		taskListView = (TaskCustomListView)view.findViewById(android.R.id.list);
		// The delete, date and alert swipe buttons are always on. The move-to-list button appears
		// only for the LIST menu type.
		taskListView.setSwipeDeleteButtonVisible(true);
		taskListView.setSwipeDateButtonVisible(true);
		taskListView.setSwipeAlertButtonVisible(true);
		if (contentMenuType == ContentMenuType.LIST) {
			taskListView.setSwipeListButtonVisible(true);
		}
		taskListView.setLongClickable(true);
		taskListView.setSingleTapListener(singleTapHandler);
		taskListView.setLongPressListener(longPressHandler);
		taskListView.setDoubleTapListener(doubleTapHandler);
		taskListView.setDragListener(dragHandler);
		taskListView.setSwipeListener(swipeHandler);
		// A separate system drag listener, distinct from the row drag callback set just above it.
		taskListView.setOnDragListener(new TaskCustomDragListener(this));
		
		emptyView = view.findViewById(R.id.custom_empty_view);
		
		return view;
	}	
	

	/**
	 * Uses restartLoader rather than initLoader, so every activity creation discards loader 0 and
	 * loads fresh data. reloadTasks later relies on this loader existing.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		MainActivity mainActivity = getMainActivity();
		mainActivity.closeDrawer();

		getLoaderManager().restartLoader(0, null, this);
	}
		
	/**
	 * Writes the same two keys that onCreateView reads back, which keeps the list and menu type
	 * across recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // Save the current list and menu type in case we need to recreate the fragment.
	    outState.putInt("taskListId", this.taskListId);
	    outState.putInt("contentMenuType", this.contentMenuType.getValue());
	}	

	final MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		this.optionsMenu = menu;
		updateMenuForTasks();
	}
	
	/**
	 * The move-to-completed item follows getSortOrder for the current list: shown when it is above
	 * 0, hidden otherwise. The members item is only ever switched on here, for SHARED lists.
	 */
	final void updateMenuForTasks() {
		if (this.optionsMenu != null) {
			if (this.mTaskRepository.getSortOrder(this.taskListId) > 0) {
				this.optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(true);
			} else {
				this.optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(false);
			}
			this.optionsMenu.findItem(R.id.menu_show_completed).setVisible(true);
			if (contentMenuType == ContentMenuType.SHARED) {
				this.optionsMenu.findItem(R.id.menu_mebers).setVisible(true);
			}
		}
	}
	
	/**
	 * Swaps the menu to the add-task set: done, move left and move right are shown, and the
	 * regular items are hidden.
	 */
	final void showEditMenu() {
		if (this.optionsMenu != null) {
			this.optionsMenu.findItem(R.id.menu_task_done).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_move_left).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_move_right).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(false);			
			this.optionsMenu.findItem(R.id.menu_show_completed).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_synchronize).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_settings).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_feedback).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_rate_app).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_mebers).setVisible(false);
		}		
	}

	/**
	 * Reverses showEditMenu and re-evaluates the move-to-completed item the same way
	 * updateMenuForTasks does.
	 */
	final void showDefaultMenu() {
		if (this.optionsMenu != null) {
			this.optionsMenu.findItem(R.id.menu_task_done).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_move_left).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_move_right).setVisible(false);
			this.optionsMenu.findItem(R.id.menu_show_completed).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_synchronize).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_settings).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_feedback).setVisible(true);
			this.optionsMenu.findItem(R.id.menu_rate_app).setVisible(true);
			if (contentMenuType == ContentMenuType.SHARED) {
				this.optionsMenu.findItem(R.id.menu_mebers).setVisible(true);
			}
			if (this.mTaskRepository.getSortOrder(this.taskListId) > 0) {
				this.optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(true);
			} else {
				this.optionsMenu.findItem(R.id.menu_move_to_completed).setVisible(false);
			}
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onRetValue = true;

		switch (item.getItemId()) {
		// For example, with indentLevel 2 and the first main row at level 1 the level drops to 1.
		// With the first row at level 3 nothing changes. At level 0, or with an empty adapter and
		// level 0, nothing changes.
		case R.id.menu_move_left:
			// Not when left most, and not shallower than the first task below.
			if ((indentLevel != 0) && ((adapter.getCount() <= 0) || (adapter.itemAt(0).getLevel() <= indentLevel))) {
				indentLevel--;
				updateIndentMargin();				
			}		
			break;
		case R.id.menu_move_right:
			// Not when there are no tasks, and not deeper than one below the last added task.
			if ((tempAdapter.getCount() != 0) && (tempAdapter.itemAt(tempAdapter.getCount() - 1).getLevel() >= indentLevel)) {
				indentLevel++;
				updateIndentMargin();				
			}		
			break;
		case R.id.menu_task_done:
			// The task is saved before the panel fades out, so the text field is read while it
			// still holds the title.
			saveNewTask();
			// If added from menu button.
			if (!editMode) {
				getMainActivity().refreshDrawerFragment();
			}
			hideAddTask();
			break;
		case R.id.menu_move_to_completed:
			// Shown only when the drawer is closed. okCancelListener handles both the yes and no
			// answers.
			if (getMainActivity().isDrawerOpen() == false) {
				taskListView.showOptionsRow();
	
				CustomDialogFragment dialog = new CustomDialogFragment();
				dialog.setTitleResId(R.string.message_move_to_completed_title);
				dialog.setMessageResId(R.string.message_move_to_completed);
				dialog.setPositiveButton(R.string.yes, this.okCancelListener);
				dialog.setNegativeButton(R.string.no, this.okCancelListener);
				dialog.show(getFragmentManager(), "alertDialogFragment");
			}
			break;
		case R.id.menu_mebers:
			// The current list id is passed under the key sharedListId.
			Intent i = new Intent(getMainActivity(), ListMemberActivity.class);
			i.putExtra("sharedListId",  taskListId);	
			startActivity(i);
			getMainActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);			
			break;
		default:
			onRetValue = super.onOptionsItemSelected(item);
			break;
		}	
		return onRetValue;
	}

	/**
	 * Besides the base behaviour, hides the empty view whenever the list is hidden, so it does not
	 * show through the loading state.
	 */
	@Override
	public void setListShown(boolean visible) {
		super.setListShown(visible);
		
		if (!visible) {
			// Hide the empty view while the list is hidden.
			emptyView.setVisibility(View.GONE);			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK restarts the loader, refreshes the menu and the drawer
		// counters, and hides the keyboard.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				getLoaderManager().restartLoader(0, null, this);
				this.reloadNeeded = true;

				// Refresh the state of the completed menu.
				this.updateMenuForTasks();
				
				// In order to refresh the counter of uncompleted tasks.
				MainActivity activity = getMainActivity();
				activity.refreshDrawerFragment();
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			//If Voice recognition is successful then it returns RESULT_OK
			if(resultCode == Activity.RESULT_OK) {
				// Only the first recognition result is used. If it contains search, every
				// occurrence of that word becomes a space and the text goes to a web search: for
				// example, search cats becomes two spaces followed by cats.
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if(!results.isEmpty()) {
					if(results.get(0).contains("search")) {
						String searchWord = results.get(0).replace("search", " ");
						Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
						search.putExtra(SearchManager.QUERY, searchWord);
						startActivity(search);
					}
					else {
						// Existing text is kept and the result is appended after one space. The
						// cursor then moves to the end and the keyboard is forced open.
						if(!newTaskEditText.getText().toString().isEmpty())
						{
							newTaskEditText.setText(newTaskEditText.getText() + " " + results.get(0));
						}
						else {
							newTaskEditText.setText(results.get(0));
						}
						newTaskEditText.setSelection(newTaskEditText.length());
						newTaskEditText.setSelected(true);
						newTaskEditText.requestFocus();

						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			}
			else if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR)
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show(); 
			}
			else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR)
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show(); 
			}
			else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR)
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show(); 
			}
			else if (resultCode == RecognizerIntent.RESULT_NO_MATCH)
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show(); 
			}
			else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR)
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show(); 
			}
		}
	}

	/**
	 * Hides the list first so loading state shows until onLoadFinished calls setListShown(true). A
	 * taskListId in args overrides the field, but the restartLoader calls in this class pass null
	 * args, so the current taskListId is used.
	 */
	public SharedTaskLoader createTaskLoader(int id, Bundle args) {
		this.setListShown(false);

		if ((args != null) && (args.containsKey("taskListId"))) {
			this.taskListId = args.getInt("taskListId");
		}

		SharedTaskLoader taskLoader = new SharedTaskLoader(getMainActivity());		
		taskLoader.setListener(this);
		taskLoader.setTaskId(this.taskListId);
		return taskLoader;
	}

	// It is called after loading data completed.
	@Override
	public void onLoadFinished(Loader<LoaderResult<TaskData>> loader,
	        LoaderResult<TaskData> data) {
		// On success the adapter is replaced with the one built by the loader. The first visible
		// index and its child's top offset are captured before setAdapter and restored after it.
		// For example, row 12 at -30 px stays at 12 and -30 instead of jumping to the top.
		if (data.getException() == null) {
			TaskData taskData = data.getData();
			// Get for context menu.
			this.taskItems = taskData.getItems();
			this.adapter = taskData.getAdapter();
			int i = taskListView.getFirstVisiblePosition();
			View v = taskListView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
	
			this.taskListView.setAdapter(adapter);
	
			// Save the position after resetting adapter.
			this.taskListView.setSelectionFromTop(i, top);			
		} else {
			// On failure the previous adapter stays in place. The exception is logged and sent to
			// analytics as a non-fatal exception.
			Log.e("valrovel", "onLoadFinished", data.getException());
			EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
			easyTracker.send(MapBuilder
					.createException(ThreadExceptionParser.describeCurrentThread(data.getException()), false)
					.build());			
		}
		
		// Runs for both outcomes, so a failed load still shows the list, or the empty state,
		// instead of the loading state.
		this.setListShown(true);

		// Now it does not select now.
		selectedTaskId = null;

		// Any open swipe or selection mode is cleared, matching the selectedTaskId reset above.
		this.taskListView.resetModes();
		
		// The empty guide depends on the current adapter, which after a failed load is the one
		// kept from before.
		if ((adapter != null) && (adapter.getCount() > 0)) {
			hideEmptyState();
		} else {
			showEmptyState();
		}
	}

	/*
	 * Clear the current adapter to save the memory.
	 */
	@Override
	public void onLoaderReset(Loader<LoaderResult<TaskData>> loader) {
		// Detaches the adapter when the loader is reset.
		taskListView.setAdapter(null);
	}

	
	/**
	 * Animates only when the guide is not already visible, so repeated loads of an empty list do
	 * not replay the jump and fade.
	 */
	final void showEmptyState() {
		if (emptyView.getVisibility() != View.VISIBLE) {
			// Start jump animation of add task button.
			addTaskButton.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), R.anim.btn_add_task_jump));

			// Show empty guide.
			Animation fadeAnim = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_in);
			fadeAnim.setAnimationListener(new ShowOnAnimationStartListener(this));
			emptyView.startAnimation(fadeAnim);		
		}
	}

	/**
	 * Fades the guide out only if it is not already GONE. The listener handles what happens when
	 * the fade ends.
	 */
	final void hideEmptyState() {
		if (emptyView.getVisibility() != View.GONE) {
			Animation fadeAnim = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_out);
			fadeAnim.setAnimationListener(new FadeOutListener(this));
			emptyView.startAnimation(fadeAnim);
		}
	}

	/**
	 * When Delete button is selected.
	 */
	@Override
	public void onDeleteClick(View view) {
		// Needs both a selection and a task that still exists. When countByStatus for the task is
		// above 0, the extra sentence about child tasks is appended to the message.
		if ((this.selectedTaskId != null) && (mTaskRepository.findById(this.selectedTaskId.intValue()) != null)) {
			int childCount = mTaskRepository.countByStatus(this.selectedTaskId);
			String message = getString(R.string.message_delete_task);
			if (childCount > 0) {
				message = message + " " + getString(R.string.message_delete_task_remove_childs);
			}

			CustomDialogFragment deleteDialog = new CustomDialogFragment();
			deleteDialog.setTitleResId(R.string.message_delete_task_title);
			deleteDialog.setMessageText(message);
			deleteDialog.setNegativeButton(R.string.no, this.deleteDialogListener);
			deleteDialog.setPositiveButton(R.string.yes, this.deleteDialogListener);
			deleteDialog.show(getFragmentManager(), "deleteDialog");
		}
	}

	/**
	 * When Move To List pen is selected.
	 */
	@Override
	public void onListClick(View view) {
		// The picker is preselected with the task's current list and targeted at this fragment, so
		// the choice comes back through onListSelected.
		if (this.selectedTaskId != null) {
			SharedTask task = (SharedTask)this.mTaskRepository.findById(this.selectedTaskId.intValue());

			TaskListPickerDialog dialog = new TaskListPickerDialog();
			dialog.setSelectedListId(task.getSharedList().getSharedListId().intValue());
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "taskListDialogFragment");
		}
	}

	@Override
	public void onListSelected(int selectedListId) {

		// When the user reduced the max task, 
		// move to list is not allowed.
		User user = mUserRepository.getUser();
		// The move is refused with the billing dialog when the target list already holds at least
		// the user's maximum. For example, a maximum of 50 and 50 tasks in the target list blocks
		// the move. Choosing the same list does nothing.
		int count = mTaskRepository.countByListId(selectedListId);
		if (user.getMaxCurrentTasks() <= count) {
			BillingFeatureDialog fragment = new BillingFeatureDialog();
			if (contentMenuType == ContentMenuType.SHARED) {
				fragment.setMessageResId2(R.string.billing_feature_shared_tasks);					
			} else {
				fragment.setMessageResId2(R.string.billing_feature_tasks);					
			}
			fragment.show(getActivity().getSupportFragmentManager(), "billingDialogFragment");			
		} else {
			SharedTask task = (SharedTask)this.mTaskRepository.findById(this.selectedTaskId.intValue());
			if (task.getSharedList().getSharedListId().intValue() != selectedListId) {
				long currentTime = DateUtils.currentSecondUtc();
				SharedList list = mTaskListRepository.findById(selectedListId);

				// Getting added position and set it.
				double position = mTaskRepository.getMinDuration(selectedListId);
				task.setSharedList(list);
				task.setPosition(position - 10 + mTaskHelper.getCompletionRate());
				// A moved task always becomes a root task in the new list, with depth 0 and no
				// parent.
				task.setDepth(0);
				task.setParent(null);
				task.setModificationDate(currentTime);
				task.setPositionModificationDate(currentTime);
				task.setIsSynchronize(false);
				this.mTaskRepository.update6(task);

				// if list is changed, alerts, locations, and recurring items also are changed.
				mTaskHelper.attachTaskToList(task, list, currentTime);

				// The whole list is reloaded rather than patched, because the moved row has to
				// leave this list.
				getLoaderManager().restartLoader(0, null, this);
				this.reloadNeeded = true;

				// Update app widget.
				this.mWidgetHelper.hideProgress();
				
				// For notification counter.
				MainActivity activity = getMainActivity();
				activity.refreshDrawerFragment();

				// Synch server.
				mSynchronizeHelper.enablePeriodicSync(this.getActivity().getApplicationContext());
			}
		}
	}

	/**
	 * When Due date pen is selected.
	 */
	@Override
	public void onDateClick(View view) {
		if (this.selectedTaskId != null) {
			SharedTask task = (SharedTask)this.mTaskRepository.findById(this.selectedTaskId.intValue());
			Long dueDate = task.getDueDate();

			DueDatePickerDialog dialog = new DueDatePickerDialog();
			// removeZoneOffset here pairs with addZoneOffset in onDueDateSelected, so the picker
			// works in local days while the task stores the offset value.
			dialog.setSelectedDate(DateUtils.removeZoneOffset(dueDate));
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "dueDateDialogFragment");
		}
	}

	/**
	 * Callback from a due date picker dialog.
	 * @param selectedDateMillis the selected due date
	 */
	@Override
	public void onDueDateSelected(Long selectedDateMillis) {
		// Do nothing anything is not changed.
		Long changedDueDate = DateUtils.addZoneOffset(selectedDateMillis); 
		// Only a non-null due date equal to the pick counts as unchanged, and then only the
		// options row is shown again. Every other case, including clearing the date, is saved.
		SharedTask task = mTaskRepository.findById(this.selectedTaskId.intValue());
		Long dueDate = task.getDueDate();
		if ((dueDate != null) && (dueDate.equals(changedDueDate))) {
			taskListView.showOptionsRow();
		} else {
			long currentTime = DateUtils.currentSecondUtc();
			task.setDueDate(changedDueDate);
			// isDueSet follows whether a date was picked. When neither a due date nor an alert
			// remains, the repeat type is reset to NONE.
			task.setIsDueSet(changedDueDate != null);
			task.setDateModificationDate(currentTime);
			task.setIsSynchronize(false);
			if ((task.getIsAlertSet() == false) && (task.getIsDueSet() == false)) {
				task.setRepeatType(TaskRepeatType.NONE);
			}
			this.mTaskRepository.update6(task);
			
			// The row is removed and reinserted at the same index with refreshed fields. It is
			// flagged via setDeleted when the task still repeats, and setOrder is the day count
			// from today's start to the due date, which also drives the day label.
			TreeNode item = adapter.itemAt(selectedPosition);
			// Insert behind right position.
			adapter.remove(item);
			item.setDeleted(task.getRepeatType() == TaskRepeatType.NONE ? false : true);
			item.setPinned(task.getIsDueSet());
			item.setOrder(DateUtils.daysBetween(DateUtils.todayStartOffsetMillis(), task.getDueDate()));
			item.setCode(DateUtils.dayLabel(task.getDueDate(), item.getOrder()));
			adapter.insert(item, selectedPosition);
			adapter.notifyDataSetChanged();

			taskListView.showOptionsRow();
			
			// Update app widget.
			this.reloadNeeded = true;
			this.mWidgetHelper.hideProgress();

			MainActivity activity = getMainActivity();
			// Sends a broadcast with this action so whatever listens for it can refresh.
			Intent intent=new Intent();
			intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
			activity.sendBroadcast(intent);

			// For notification counter.
			activity.refreshDrawerFragment();

			// Synch server.
			mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());			
		}		
	}

	/**
	 * When Alert pen is selected.
	 */
	@Override
	public void onAlertClick(View view) {
		if (this.selectedTaskId != null) {
			SharedTask task = mTaskRepository.findById(this.selectedTaskId.intValue());
			Long alertDate = task.getAlertDate();

			DateTimePickerDialog dialog = new DateTimePickerDialog();
			// The picker starts from the current alert time, which may be null when no alert is
			// set.
			dialog.setSelectedDateMillis(alertDate);
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "alertDateDialogFragment");
		}
	}
	
	/**
	 * Callback from an alert date picker.
	 * @param selectedDate the selected alert date
	 */
	@Override
	public void onResult(Long selectedDate) {
		// Do nothing anything is not changed.
		SharedTask task = this.mTaskRepository.findById(this.selectedTaskId.intValue());
		Long alertDate = task.getAlertDate();
		if ((alertDate != null) && (alertDate.equals(selectedDate))) {
			taskListView.showOptionsRow();
		} else { 
			Long currentTime = DateUtils.currentSecondUtc();
			task.setIsAlertSet(selectedDate != null);
			task.setAlertDate(selectedDate);
			task.setSnoozeDate(null);
			task.setIsNotified(false);
			task.setPersonalValuesModificationDate(currentTime);
			task.setIsSynchronize(false);
			if ((task.getIsAlertSet() == false) && (task.getIsDueSet() == false)) {
				task.setRepeatType(TaskRepeatType.NONE);
			}
			this.mTaskRepository.update6(task);
			
			// The row is rebuilt in place like the due-date row, using the alert date's day offset
			// from today and a label that includes the time.
			TreeNode item = adapter.itemAt(selectedPosition);
			// Insert behind right position.
			adapter.remove(item);
			item.setDeleted(task.getRepeatType() == TaskRepeatType.NONE ? false : true);
			item.setChecked(task.getIsAlertSet());
			item.setOffset(DateUtils.daysBetween(DateUtils.todayStartMillis(), task.getAlertDate()));
			item.setPath(DateUtils.dayWithTimeLabel(task.getAlertDate(), item.getOffset()));
			adapter.insert(item, selectedPosition);
			adapter.notifyDataSetChanged();

			taskListView.showOptionsRow();
			
			// for alert.
			this.reloadNeeded = true;
			// Alert helper state is cleared after the task changes, alongside the reloadNeeded
			// flag.
			this.mAlertHelper.clearTasks();

			// Update app widget.
			this.mWidgetHelper.hideProgress();

			// For notification counter.
			this.getMainActivity().refreshDrawerFragment();
			
			// Synch server.
			mSynchronizeHelper.enablePeriodicSync(this.getActivity().getApplicationContext());			
		}
	}

	// Completion check box of a row is tapped.
	@Override
	public void onCheckboxClick(View view) {
		// Ignore the event, when the mode is changed.
		if (newTaskLayout.getVisibility() == View.VISIBLE) {return;}
		
		// The row's priority value is what this class uses as the task id. A value of 0 marks a
		// row with no task, which is ignored.
		int position = taskListView.getPositionForView(view);
		if (adapter == null) return;
		
		TreeNode item = adapter.itemAt(position);
		// Does not complete if selected header item.
		if (item == null) return;
		if (item.getPriority() == 0) return;

		// With a zero count for the task and flag false, the row is toggled at once. Otherwise the
		// confirmation dialog is shown with the row position, and reloadNeeded stays false until
		// the answer comes back.
		int readyChildCount = mTaskRepository.countByListIdAndFlag(Integer.valueOf(item.getPriority()), false);
		if (readyChildCount == 0) {
			onSelected(Integer.valueOf(position));
		} else {
			this.reloadNeeded = false;

			// A task may have child tasks. Show the dialog to confirm whether the child tasks also complete.
			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setMessageId(Integer.valueOf(position));
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "completeDialogFragment");
		}
	}
	
	@Override
	public void onSelected(Integer friendlyPosition) {
		if (adapter == null) return;
		
		TreeNode item = adapter.itemAt(friendlyPosition.intValue());
		// Does not complete if selected header item.
		if (item == null) return;
		if (item.getPriority() == 0) return;

		SharedTask task = (SharedTask)mTaskRepository.findById(item.getPriority());
		if (task == null) return;

		Long currentTime = DateUtils.currentSecondUtc();

		// Un-completing keeps the row at its index, not expanded. For a nested row, ancestors are
		// reopened by scanning upward from the row above.
		if (task.getIsCompleted() == true) {
			task.setIsCompleted(false);
			task.setCompletionDate(null);
			// put the item at the position.
			adapter.remove(item);
			item.setExpanded(false);
			adapter.insert(item, friendlyPosition);
			if (item.getLevel() > 0) {
				uncompleteParentTasks(task.getDepth(), friendlyPosition - 1);
			}
		} else {
			// Completing a repeating task creates a new copy, so it is blocked by the billing
			// dialog when the current list is full. For example, a maximum of 20 with 20 tasks
			// returns before anything changes.
			User user = mUserRepository.getUser();
			TaskRepeatType nextTaskType = task.getRepeatType();
			if (nextTaskType != TaskRepeatType.NONE) {
				// When the user reduced the max task, 
				// next task creating by repeat option is not allowed.
				int count = mTaskRepository.countByListId(this.taskListId);
				if (user.getMaxCurrentTasks() <= count) {
					BillingFeatureDialog fragment = new BillingFeatureDialog();
					if (contentMenuType == ContentMenuType.SHARED) {
						fragment.setMessageResId2(R.string.billing_feature_shared_tasks);					
					} else {
						fragment.setMessageResId2(R.string.billing_feature_tasks);					
					}
					fragment.show(getFragmentManager(), "billingDialogFragment");
					
					this.selectedTaskId = null;
					this.reloadNeeded = true;
					this.taskListView.resetModes();
					return;					
				}			
			}
			
			task.setIsCompleted(true);
			task.setCompletionDate(currentTime);			
			if (user.getAutoMoveToCompleted() == true) {
				task.setIsMovedToCompleted(true);
			}
			
			// Remove locations.
			if (task.getIsLocationSet()) {
				mGeofenceRemover.setInProgress(false);

				mGeofenceRemover.removeGeofence(task.getTaskId().toString());
			}
			
			// handling repeatType
			if (nextTaskType != TaskRepeatType.NONE) {
				// Get the new task.
				SharedTask newTask = this.mTaskHelper.copyTask(task);
				int index = findEndOfSubtree(friendlyPosition + 1, newTask.getDepth());
				TreeNode newItem = mConverter.convertTaskItem(newTask, newTask.getDepth(), Integer.valueOf(0));
				adapter.insert(newItem, index);
				
				// After creating the new task.
				task.setRepeatType(TaskRepeatType.NONE);
				task.setDateModificationDate(currentTime);
			}
			
			// Cancel alerts and locations.
			this.mAlertHelper.removeTask(task.getTaskId().intValue());

			// When the parent is collapsed, expand and bring out children to here.
			if (task.getIsCollapsed()) {
				mTaskHelper.updateCompletedTask(task);
			}
			
			// Children are completed while this row is still in the adapter, so the index
			// friendlyPosition + 1 still points at its first child.
			completeChildTasks(task.getDepth(), friendlyPosition + 1);
			// Remove myself.
			adapter.remove(item);
			if (user.getAutoMoveToCompleted() == false) {
				item.setExpanded(true);
				item.setDeleted(false);
				adapter.insert(item, friendlyPosition);
			}
		}
		
		// Shared by both branches: stamp, mark unsynchronized, save, then redraw.
		task.setModificationDate(currentTime);
		task.setIsSynchronize(false);
		mTaskRepository.update6(task);
        adapter.notifyDataSetChanged();

        // For the alert cancelled by completing a task.
        this.reloadNeeded = true;
        this.mAlertHelper.clearTasks();

        updateMenuForTasks();
        
        // Update app widget.
        this.mWidgetHelper.hideProgress();
        
		// For notification counter.
		MainActivity activity = getMainActivity();
		activity.refreshDrawerFragment();

		// Synch server.
		mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
	}

	/**
	 * Completes the rows after a parent, one per call. It stops at the end of the adapter, at a
	 * row no deeper than parentDepth, at a task-less row or at a missing task. For example, with
	 * parentDepth 0 and rows at levels 1, 2 and 0 from the position, the first two are completed.
	 */
	public void completeChildTasks(int parentDepth, int position) {
        if (adapter == null) return;

		// Do loop if list and have child tasks.
		if (position >= adapter.getCount()) { return; }

		TreeNode item = adapter.itemAt(position);
		if (parentDepth >= item.getLevel()) { return; }
		if (item == null) { return; }
		if (item.getPriority() == 0) { return; }
		SharedTask task = (SharedTask)mTaskRepository.findById(item.getPriority());

		if (task == null) { return; }

		Long currentTime = DateUtils.currentSecondUtc();
		User user = mUserRepository.getUser();
		task.setIsCompleted(true);
		task.setCompletionDate(currentTime);			
		if (user.getAutoMoveToCompleted() == true) {
			task.setIsMovedToCompleted(true);
		}
		task.setIsSynchronize(false);
		task.setModificationDate(currentTime);				
		mTaskRepository.update6(task);

		// Remove locations.
		if (task.getIsLocationSet()) {
			mGeofenceRemover.setInProgress(false);

			mGeofenceRemover.removeGeofence(task.getTaskId().toString());
		}
		
		// Cancel alerts and locations.
		this.mAlertHelper.removeTask(task.getTaskId().intValue());

		// When the parent is collapsed, expand and bring out children to here.
		if (task.getIsCollapsed()) {
			mTaskHelper.updateCompletedTask(task);
		}
		
		// Continue with the next row, which may be a child task.
		completeChildTasks(parentDepth, position + 1);

		// Remove myself.
		adapter.remove(item);
		if (user.getAutoMoveToCompleted() == false) {
			item.setExpanded(true);
			adapter.insert(item, position);
		}
	}

	/**
	 * Walks upward from position. Rows at level depth or deeper are skipped, and the first
	 * shallower row is the parent, which is reopened, redrawn and gets its geofence back. It then
	 * continues from that parent's own depth. For example, from depth 2 it passes siblings at
	 * level 2, reopens the level-1 parent and then the level-0 grandparent.
	 */
	private void uncompleteParentTasks(int depth, int position) {
        if (adapter == null) return;
		TreeNode parentItem = adapter.itemAt(position);
		if ((parentItem != null) && (parentItem.getPriority() != 0)) {
			// If there is still a child task, do recursive call.
			if (parentItem.getLevel() >= depth) {
				uncompleteParentTasks(depth, position - 1);
			} else {
				SharedTask task = (SharedTask)mTaskRepository.findById(parentItem.getPriority());

				// A row whose task no longer exists ends the walk without touching any higher row.
				if (task != null) {
					Long currentTime = DateUtils.currentSecondUtc();					
					task.setIsMovedToCompleted(false);
					task.setIsCompleted(false);
					task.setIsSynchronize(false);
					task.setModificationDate(currentTime);				
					task.setCompletionDate(null);
					mTaskRepository.update6(task);

					// put the item at the position.
					adapter.remove(parentItem);
					parentItem.setExpanded(false);
					adapter.insert(parentItem, position);

					// Insert locations.
					if (task.getIsLocationSet()) {
						Geofence geofence = mLocationHelper.createGeofenceForTask(task);
						mGeofenceRequester.setInProgress(false);
						mGeofenceRequester.addGeofence(geofence);
					}
					
					// Continue with the parent of this task.
					if (parentItem.getLevel() > 0) {
						uncompleteParentTasks(task.getDepth(), position - 1);
					}
					if (task.getDepth() == 0) {
					}
				}
			}
		}
	}

	/**
	 * Sets the flag only, so the reload happens when the owner next checks isReloadNeeded.
	 */
	@Override
	public void onFinished() {
		this.reloadNeeded = true;
	}
	
	@Override
	public void onArrowClick(View view) {
		// Ignore the event, when the mode is changed.
		if (newTaskLayout.getVisibility() == View.VISIBLE) {return;}

		// Toggles the collapsed flag of the row's task and saves it. The redraw is posted rather
		// than run now, because this is called from the row's own click handling.
		int position = taskListView.getPositionForView(view);
		if (adapter != null) {
			TreeNode item = adapter.itemAt(position);
			SharedTask task = mTaskRepository.findById(item.getPriority());
			task.setModificationDate(DateUtils.currentSecondUtc());
			task.setIsCollapsed(task.getIsCollapsed() ? false : true);
			mTaskRepository.update6(task);
			this.postRefresh();
			this.reloadNeeded = true;

			// Update app widget.
			this.mWidgetHelper.hideProgress();

			// For notification counter.
			MainActivity activity = getMainActivity();
			activity.refreshDrawerFragment();

			// Synch server.
			mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
		}
	}

	/**
	 * Opens the add panel, optionally prefilled with speech text. A null text leaves the field
	 * empty and skips setting the cursor.
	 */
	void showAddTask(String speechedResult) {
		// the adapter will be refreshed when the keyboard is going to be hidden the adapter.
		this.reloadNeeded = false;

		// Prevent to open the drawer while in new task mode.
		getMainActivity().lockDrawer();
		
		// when tap a checkbox while an edit menu is shown
		taskListView.showOptionsRow();

		// Each session starts at the root level with an empty overflow count. Rows already in
		// tempAdapter are not cleared here.
		this.overflowCount = 0;
		this.indentLevel = 0;
 
		Animation fadeAnim = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_in);
		newTaskLayout.setVisibility(View.VISIBLE);
		newTaskLayout.startAnimation(fadeAnim);
		
		newTaskEditText.startAnimation(fadeAnim);
		newTaskEditText.requestFocus();
		newTaskEditText.setText(speechedResult);	
		if (speechedResult != null) {
			newTaskEditText.setSelection(speechedResult.length());
		}
		
		updateIndentMargin();
		
		addTaskButton.setVisibility(View.GONE);
		inputMethodManager = (InputMethodManager)
				getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even when no hardware-keyboard condition asks for it.
		inputMethodManager.showSoftInput(newTaskEditText, InputMethodManager.SHOW_FORCED);

		this.showEditMenu();
		// Change to multiple mode to prevent confusing drag and tap the checkbox. The position may be moved.
		taskListView.setAddEditMode(true);
		// Row 0 of the main list is the row that the move-left check and saveNewTask compare
		// against, so the list is scrolled there.
		this.taskListView.smoothScrollToPosition(0);
		tempListView.setAddEditMode(true);
		
		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * Only starts the fade-out. AddPanelAnimationListener decides what happens when it ends.
	 */
	final void hideAddTask() {
		Animation fadeAnim = AnimationUtils.loadAnimation(getMainActivity(), R.anim.fade_out);
		fadeAnim.setAnimationListener(new AddPanelAnimationListener(this));
		newTaskLayout.startAnimation(fadeAnim);
	}
	
	/**
	 * An empty title does nothing, and editMode is left as it is. Otherwise the last row in
	 * tempAdapter is the previous task. If its depth is indentLevel - 1 it becomes the parent, and
	 * beforeTask is that same task. Otherwise its ancestor at indentLevel becomes beforeTask and
	 * that ancestor's parent becomes the parent.
	 */
	final void saveNewTask() {
		String taskTitle = newTaskEditText.getText().toString();
		if (!taskTitle.isEmpty()) {
			SharedTask parentTask = null;
			SharedTask beforeTask = null;
			long currentTime = DateUtils.currentSecondUtc();
			// Find the parent and the preceding task from the last added task.
			if (tempAdapter != null & tempAdapter.getCount() > 0) {
				TreeNode prev = tempAdapter.itemAt(tempAdapter.getCount() - 1);
				beforeTask = (SharedTask)mTaskRepository.findById(prev.getPriority());
				if (beforeTask.getDepth() == (indentLevel - 1)) {
					parentTask = beforeTask;
				} else {
					// The move-right rule keeps indentLevel at most one deeper than the last added
					// row, so when the parent branch is not taken, an ancestor at indentLevel is
					// expected to exist. For example, a last task at depth 2 with indentLevel 1
					// uses its depth-1 ancestor.
					beforeTask = findAncestorAtDepth(beforeTask, indentLevel);
					parentTask = beforeTask.getParent();
				}
			}
			double newTaskPosition = this.computePosition(taskListId, parentTask, beforeTask);
			SharedTask task = null;
			// In edit mode the existing task keeps its ids and creation data. It still gets the
			// new title, parent, position and depth below.
			if (this.editMode == true) {
				task = mTaskRepository.findById(this.editingTaskId.intValue());
			} else {
				task = new SharedTask();
				task.setTaskGuid(UUID.randomUUID().toString());
				task.setPersonalValuesId(UUID.randomUUID().toString());
				task.setCreationDate(currentTime);
				task.setDateModificationDate(currentTime);
				task.setPersonalValuesModificationDate(currentTime);
				task.setSharedList(this.mTaskListRepository.findById(taskListId));				
				task.setIsDeleted(false);
			}
			task.setTitle(taskTitle);
			task.setParent(parentTask);
			task.setPosition(newTaskPosition);
			task.setDepth(indentLevel);
			task.setModificationDate(currentTime);
			task.setPositionModificationDate(currentTime);
			task.setIsSynchronize(false);

			if (this.editMode == true) {
				this.mTaskRepository.update6(task);
			} else {
				this.mTaskRepository.add(task);
			}

			// Move the deeper tasks below the new task under it.
			if ((adapter != null) && (adapter.getCount() > 0) && (adapter.itemAt(0).getLevel() > indentLevel)) {
				TreeNode firstNode = adapter.itemAt(0);
				SharedTask tempTask = this.mTaskRepository.findById(firstNode.getPriority());
				List <SharedTask>childTasks;					
				// Get original order siblings.
				childTasks = this.mTaskRepository.findNearbyByPosition(tempTask.getParent().getTaskId().intValue(), tempTask.getPosition());
				// move subordinate tasks below to self.
				for (SharedTask siblingTask : childTasks) {
					siblingTask.setParent(task);
					siblingTask.setIsSynchronize(false);							
					siblingTask.setModificationDate(currentTime);							
					this.mTaskRepository.update6(siblingTask);
				}
				// first task.
				tempTask.setParent(task);
				tempTask.setIsSynchronize(false);
				tempTask.setModificationDate(currentTime);
				this.mTaskRepository.update6(tempTask);
				
				indentLevel++;
			}

			// Reflect the new task to the list view.
			int plannedPosition = mTaskRepository.getTaskPosition(task);
			TreeNode item = new TreeNode();
			item.setPriority(task.getTaskId().intValue());
			item.setName(taskTitle);
			item.setSelected(plannedPosition > 0);
			item.setExpanded(task.getIsCompleted());
			item.setLevel(task.getDepth());
			this.tempAdapter.add(item);
			
	        // delete the tasks which is out of display.
	        if (tempAdapter.getCount() > 2) {
	        	TreeNode oldItem = tempAdapter.itemAt(0);
				tempAdapter.remove(oldItem);
				this.overflowCount++;
	        }
			this.tempAdapter.notifyDataSetChanged();

			// Finish edit mode.
			this.editMode = false;
		}		
	}

	/**
	 * Climbs the parent chain by repository lookups until the depth matches. It expects such an
	 * ancestor to exist.
	 */
	public SharedTask findAncestorAtDepth(SharedTask item, int friendlyDepth) {
		if (item.getDepth() != friendlyDepth) {
			return findAncestorAtDepth((SharedTask)mTaskRepository.findById(item.getParent().getTaskId().intValue()), friendlyDepth);
		}
		return item;
	}

	/**
	 * Returns the first index at or after friendlyPosition whose row is no deeper than
	 * friendlyDepth. If the scan runs off the end, it returns the index where the scan stopped,
	 * which can equal the adapter count, so the result works as an insert index. It recurses once
	 * per deeper row.
	 */
	public int findEndOfSubtree(int friendlyPosition, int friendlyDepth) {
		int position = friendlyPosition;
		if (adapter.getCount() > friendlyPosition) {
			TreeNode item = adapter.itemAt(friendlyPosition);
			if ((item != null) && (item.getLevel() > friendlyDepth)) {
				position = findEndOfSubtree(friendlyPosition + 1, friendlyDepth);
			}
		}
		return position;
	}

	/**
	 * Computes the position of a new task placed after beforeTask under parentTask.
	 */
	public double computePosition(int categoryId, SharedTask parentTask, SharedTask beforeTask) {
		double newPosition = 0;
		if ((parentTask == null) || (beforeTask == null)) {
			if (beforeTask != null) { //root && move below position.
				double biggerPosition = this.mTaskRepository.computeProgressRatio(categoryId, beforeTask.getPosition());
				if (biggerPosition != 0) {
					newPosition = beforeTask.getPosition() + ((biggerPosition - beforeTask.getPosition()) / 4) + this.mTaskHelper.getCompletionRate();
				} else {
					newPosition = beforeTask.getPosition() + 10 + this.mTaskHelper.getCompletionRate();
				}
			}
			else
			{ // root && no members.
				newPosition = this.mTaskRepository.getMinDuration(categoryId) - 10 + this.mTaskHelper.getCompletionRate();
			}
		} else { // have parent
			if (beforeTask.getTaskId() != parentTask.getTaskId()) { // relative position.
				double biggerProperPosition = this.mTaskRepository.computeOffsetAmount(parentTask.getTaskId().intValue(), beforeTask.getPosition());
				if (biggerProperPosition != 0) {
					newPosition = beforeTask.getPosition() + ((biggerProperPosition - beforeTask.getPosition()) / 4) + this.mTaskHelper.getCompletionRate();
				} else { // the last child
					newPosition = beforeTask.getPosition() + 10 + this.mTaskHelper.getCompletionRate();
				}
			} else { // parent
				newPosition = this.mTaskRepository.getMaxDuration(parentTask.getTaskId()) - 10 + this.mTaskHelper.getCompletionRate();
			}			
		}

		return newPosition;
	}
	
	/**
	 * Recursively sets each task returned by findSiblingsOf to the given task's depth plus one,
	 * saving each before descending into it.
	 */
	void increaseChildDepth(SharedTask parentTask) {
		List<SharedTask> taskItems = mTaskRepository.findSiblingsOf(parentTask);

		for (SharedTask item : taskItems) {
			item.setDepth(parentTask.getDepth() + 1);
			item.setIsSynchronize(false);
			item.setModificationDate(DateUtils.currentSecondUtc());
			this.mTaskRepository.update6(item);

			increaseChildDepth(item);
		}
	}
	
	/**
	 * Indents the new task input by the current indent level.
	 */
	final void updateIndentMargin() {
		// Fresh params replace the old ones, so the BELOW rule has to be added again each time.
		// The left margin is 50 pixels per level: level 2 gives 100.
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(indentLevel * 50, 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, R.id.lvTaskTemp);
		newTaskLayout.setLayoutParams(params);
	}
	
	final void removeHighlight() {
		// Removes the row from the main adapter without calling notifyDataSetChanged.
		if (this.pendingTask != null) {
			adapter.remove(this.pendingTask);
			pendingTask = null;
		}
	}

	final void postRefresh() {
		// The Handler binds to the calling thread's looper, so the refresher runs on a later pass
		// of that thread's message loop, after the current event finishes.
		Handler handler = new Handler(); 
		handler.post(new TaskListRefresher2(this));
	}

	public void reloadTasks() {
		// Skips the reload while the list is in any non-normal mode. Loader 0 has to exist, which
		// onActivityCreated ensures by starting it.
		if ((taskListView == null) || (!taskListView.isNormalMode())) {
			return;
		}
		getLoaderManager().getLoader(0).onContentChanged();
		
		this.selectedTaskId = null;
		this.taskListView.resetModes();

		// Refresh the state of the completed menu.
		this.updateMenuForTasks();
	}
	
	/**
	 * Only sets the field. The next loader restart picks it up through createTaskLoader.
	 */
	public void setTaskListId(int taskListId) {
		this.taskListId = taskListId;
	}
	
	/**
	 * False while an add session or a completion dialog is open, and true after most saved
	 * changes.
	 */
	public boolean isReloadNeeded() {
		return reloadNeeded;
	}
	
    /**
     * Request code of the speech recognition activity.
     */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1;
	/**
	 * These three views are assigned in onCreateView and are null before it runs.
	 */
	private RelativeLayout taskListLayout;
	private LinearLayout twoPaneLayout;
	private ImageButton voiceButton;
}
