/*
 * Builds a new task from a small form and saves it for the list or date range the widget shows.
 * onCreate resolves the widget id and list context, from the intent first and the widget's own
 * "widget_<id>" preferences second, fills the list label and may start speech recognition.
 * onActivityResult takes a chosen list or a spoken title, and the date and repeat callbacks fill
 * the matching fields. Add() reads that shared state: it checks the title and the task limit,
 * stores the SharedTask, then broadcasts, refreshes widgets, turns on periodic sync and closes the
 * screen.
 */
package com.valrovel.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fendeno.BillingFeatureDialog;
import com.fendeno.R;
import com.fendeno.ResultCallback;
import com.fendeno.TaskDateListener;
import com.fendeno.TaskRepeatSelectionListener;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.DateUtils;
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
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.UUID;

import roboguice.activity.RoboFragmentActivity;

/**
 * Adds a task from the widget: title (typed or spoken), due date, reminder, repeat and list. The
 * list defaults to the one the widget shows; a dates widget adds to the latest list, due on the
 * first day of its range.
 */
public class WidgetAddTaskActivity extends RoboFragmentActivity
		implements ResultCallback, TaskDateListener, TaskRepeatSelectionListener {

	/**
	 * Request code for the speech recognizer; onActivityResult tells it apart from 1010, which
	 * carries the list choice.
	 */
	static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	@Inject
	private UserStore mUserRepository;
	@Inject
	private SharedListStore mSharedListRepository;
	@Inject
	private SharedTaskStore mSharedTaskRepository;
	@Inject
	private TaskHelper mTaskHelper;
	@Inject
	private ProgressController mWidgetHelper;
	@Inject
	private SyncHelper mSynchronizeHelper;
	@Inject
	private TaskListView mAlertHelper;

	/**
	 * Defaults to 0 when the extra is missing, which equals AppWidgetManager.INVALID_APPWIDGET_ID,
	 * so Add() then takes the branch that refreshes every widget.
	 */
	int appWidgetId;
	/**
	 * Decides how listId is read: with DATES it is a DatesListType value, otherwise the id of a
	 * SharedList.
	 */
	private ContentMenuType contentMenuType;
	/**
	 * Meaning depends on contentMenuType; Add() ignores it for DATES and always uses the latest
	 * list.
	 */
	private int listId;

	private EditText titleText;
	DateTextView dueDateView;
	DateTextView alertDateView;
	private TextView repeatText;
	private TextView listText;
	/**
	 * Stays null until a repeat is picked; Add() stores NONE for null.
	 */
	TaskRepeatType repeatType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this screen appear above the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_widget_add_task);

		Intent intent = getIntent();
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// The voice path brings only the widget id; the widget's own settings fill the rest.
		SharedPreferences preferences = getSharedPreferences("widget_" + appWidgetId, MODE_PRIVATE);
		// Lookup order is the intent extra, then the widget's saved value, then LIST.
		contentMenuType = ContentMenuType.fromValue(intent.getIntExtra("contentMenuType",
				preferences.getInt("contentMenuType", ContentMenuType.LIST.getValue())));
		listId = intent.getIntExtra("widgetListId", preferences.getInt("widgetListId", 0));

		titleText = (EditText) findViewById(R.id.edt_widget_add_task_title);
		titleText.setOnKeyListener(new AddTaskKeyListener(this));
		dueDateView = (DateTextView) findViewById(R.id.txt_widget_add_task_due);
		// Due dates are held in UTC, so onDueDateSelected adds the zone offset before setting one;
		// the reminder view keeps local time.
		dueDateView.setUTC(true);
		dueDateView.setDateFormat(DateUtils.weekdayDatePattern());
		dueDateView.setOnClickListener(new DueDateClickListener(this));
		alertDateView = (DateTextView) findViewById(R.id.txt_widget_add_task_alert);
		alertDateView.setDateFormat(DateUtils.localizedDateTimePattern());
		alertDateView.setOnClickListener(new AlertDateClickListener(this));
		repeatText = (TextView) findViewById(R.id.txt_widget_add_task_repeat);
		repeatText.setOnClickListener(new RepeatClickListener(this));
		listText = (TextView) findViewById(R.id.txt_widget_add_task_list);
		listText.setOnClickListener(new OpenListSelectClickListener(this));
		findViewById(R.id.btn_widget_add_task_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add();
			}
		});

		// A dates widget has no list, so the due date is preset to the start of its range and the
		// label shows the range title.
		if (contentMenuType == ContentMenuType.DATES) {
			dueDateView.setDate(DateUtils.startMillisForType(DatesListType.fromValue(listId)));
			listText.setText(DatesListType.fromValue(listId).getTitle(this));
		} else {
			showListName();
		}

		// Checking savedInstanceState keeps a recreated activity, for example after rotation, from
		// starting the recognizer a second time.
		if (savedInstanceState == null && "addNewTaskVoice".equals(intent.getStringExtra("action"))) {
			Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(voiceIntent, VOICE_RECOGNITION_REQUEST_CODE);
		}
	}

	private void showListName() {
		// An unknown id leaves the label as the layout set it; Add() then falls back to the latest
		// list.
		SharedList list = mSharedListRepository.findById(listId);
		if (list != null) {
			listText.setText(list.getName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or recognizer changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The list chooser's answer; each extra keeps the current value when absent.
		if (requestCode == 1010) {
			listId = data.getIntExtra("selectedListId", listId);
			// Leaving DATES here makes Add() look the list up by id instead of taking the latest
			// one.
			contentMenuType = ContentMenuType.fromValue(data.getIntExtra("contentMenuType", contentMenuType.getValue()));
			showListName();
		} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first hypothesis is used, and the cursor goes to its end so typing
			// continues after it.
			if (!results.isEmpty()) {
				titleText.setText(results.get(0));
				titleText.setSelection(titleText.length());
			}
		}
	}

	@Override
	public void onDueDateSelected(Long selectedDateMillis) {
		dueDateView.setDate(DateUtils.addZoneOffset(selectedDateMillis));
	}

	@Override
	public void onResult(Long alertDate) {
		alertDateView.setDate(alertDate);
	}

	@Override
	public void onRepeatTypeSelected(TaskRepeatType repeatType) {
		this.repeatType = repeatType;
		repeatText.setText(repeatType.getTitle(this));
	}

	/**
	 * Does nothing on an empty title, and stops with the upgrade dialog on a full list; in both
	 * cases the screen stays open. Otherwise it saves the task and finishes.
	 */
	final void Add() {
		String title = titleText.getText().toString().trim();
		// A title of only spaces trims to empty and is ignored.
		if (title.isEmpty()) {
			return;
		}

		SharedList list = null;
		// A dates widget, or a list id that no longer exists, ends in the latest list.
		if (contentMenuType != ContentMenuType.DATES) {
			list = mSharedListRepository.findById(listId);
		}
		if (list == null) {
			list = mSharedListRepository.findLatest();
		}

		// Same limit as adding in the app: a full list opens the upgrade prompt.
		User user = mUserRepository.getUser();
		// The limit counts tasks in the chosen list: with a limit of 20 and 20 tasks the dialog
		// opens and nothing is saved.
		if (user.getMaxCurrentTasks() <= mSharedTaskRepository.countByListId(list.getSharedListId())) {
			BillingFeatureDialog dialog = new BillingFeatureDialog();
			if (list.getIsShared())
				dialog.setMessageResId2(R.string.billing_feature_shared_tasks);
			else
				dialog.setMessageResId2(R.string.billing_feature_tasks);
			dialog.show(getSupportFragmentManager(), "billingDialogFragment");
			return;
		}

		// One timestamp feeds every modification date, so they all match.
		long currentTime = DateUtils.currentSecondUtc();
		Long dueDate = dueDateView.getDate();
		Long alertDate = alertDateView.getDate();

		SharedTask task = new SharedTask();
		// The task and its personal values get separate random ids.
		task.setTaskGuid(UUID.randomUUID().toString());
		task.setPersonalValuesId(UUID.randomUUID().toString());
		task.setTitle(title);
		task.setSharedList(list);
		// Plain arithmetic on the two helper values: with 100 and 0 the task gets position 90.
		task.setPosition(mSharedTaskRepository.getMinDuration(list.getSharedListId()) - 10 + mTaskHelper.getCompletionRate());
		task.setPositionModificationDate(currentTime);
		task.setDueDate(dueDate);
		// Each "is set" flag follows whether its date is present.
		task.setIsDueSet(dueDate != null);
		task.setAlertDate(alertDate);
		task.setIsAlertSet(alertDate != null);
		// Repeat needs a due date or a reminder to count from.
		if (repeatType == null || (dueDate == null && alertDate == null))
			task.setRepeatType(TaskRepeatType.NONE);
		else
			task.setRepeatType(repeatType);
		task.setCreationDate(currentTime);
		task.setModificationDate(currentTime);
		task.setDateModificationDate(currentTime);
		task.setPersonalValuesModificationDate(currentTime);
		task.setIsDeleted(false);
		task.setIsSynchronize(false);
		mSharedTaskRepository.add(task);
		// Re-arms the reminder alarm, as the details screen does after a change.
		mAlertHelper.clearTasks();

		// Tells the notification-bar component that tasks changed.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
		sendBroadcast(broadcastIntent);

		// Without a widget id (the notification bar's add) every placed widget is refreshed.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			mWidgetHelper.hideProgress();
		else
			mWidgetHelper.setProgress(appWidgetId);
		// Periodic sync is enabled before finishing so the new task can reach the backend.
		mSynchronizeHelper.enablePeriodicSync(getApplicationContext());
		finish();
	}
}
