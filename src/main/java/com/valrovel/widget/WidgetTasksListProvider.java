/*
 * Drives the task-list home-screen widget. onEnabled and onDisabled start and stop a periodic
 * refresh. onReceive sends the widget's button broadcasts on to activities, gated by canUseWidget,
 * and handles delete and refresh requests. updateWidgets rebuilds each widget's RemoteViews with
 * its click intents and a list adapter backed by WidgetTasksListService. Per-widget state lives in
 * a SharedPreferences file named "widget_" plus the widget id, holding contentMenuType,
 * widgetListId, theme and an isDeleted marker that stops further updates.
 */
package com.valrovel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.fendeno.MainActivity;
import com.fendeno.R;
import com.fendeno.StartupActivity;
import com.fendeno.TaskDetailsActivity;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.WidgetListTheme;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.TimerController;
import com.valrovel.model.SharedList;
import com.valrovel.repository.SharedListStore;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.RoboGuice;

public class WidgetTasksListProvider extends AppWidgetProvider {
	@Inject
	private SharedListStore mSharedListRepository;
	@Inject
	private AccountProvider mAccountHelper;
	@Inject
	private TimerController mTryoutHelper;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// The refresh schedule starts when the first widget instance appears and is cancelled in
		// onDisabled when the last one goes.
		WidgetAlarmScheduler scheduledTaskScheduler = new WidgetAlarmScheduler(context.getApplicationContext());
		scheduledTaskScheduler.scheduleRefresh();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		WidgetAlarmScheduler scheduledTaskScheduler = new WidgetAlarmScheduler(context.getApplicationContext());
		scheduledTaskScheduler.cancelRefresh();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The system creates this receiver, so its @Inject fields are filled by hand from the
		// application injector before any of them is used.
		final Injector injector = RoboGuice.getBaseApplicationInjector((android.app.Application) context.getApplicationContext());
		injector.injectMembers(this);

		updateWidgets(context, appWidgetManager, appWidgetIds, null);
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		final Injector injector = RoboGuice.getBaseApplicationInjector((android.app.Application) context.getApplicationContext());
		injector.injectMembers(this);

		if (intent.getAction().equals("com.valrovel.widget.CHECKBOX_CHANGE")) {
			// A checkbox tap opens WidgetTasksListActivity with the task id and menu type taken
			// from the tapped item's extras; that activity decides whether to confirm first.
			if (canUseWidget(context)) {
				Intent intent_completed = new Intent(context, WidgetTasksListActivity.class);
				intent_completed.setAction(intent.getAction());
				// NEW_TASK is needed to start an activity from a receiver's context; together with
				// CLEAR_TASK and NO_HISTORY it starts the activity in a fresh task that does not
				// stay in history.
				intent_completed.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent_completed.putExtra("contentMenuType", intent.getExtras().getInt("contentMenuType"));
				intent_completed.putExtra("taskId", intent.getExtras().getInt("taskId"));				
				context.startActivity(intent_completed);
			}
		}
		else if (intent.getAction().equals("com.valrovel.widget.ADD_CLICK")) {
			if (canUseWidget(context)) {
				// The menu type and list id are read from this widget's preferences, defaulting to
				// 0, rather than from the extras the add button also carries.
				int mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				// Each widget's settings file is "widget_" plus its id, for example "widget_42"
				// for widget 42.
				SharedPreferences preferences = context.getSharedPreferences("widget_" + mAppWidgetId, Context.MODE_PRIVATE);
				int contentMenuType = preferences.getInt("contentMenuType", 0);
				int widgetListId = preferences.getInt("widgetListId", 0);

				Intent addTaskIntent = new Intent(context, WidgetAddTaskActivity.class);
				addTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				addTaskIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				addTaskIntent.putExtra("contentMenuType", contentMenuType);
				addTaskIntent.putExtra("widgetListId", widgetListId);
				addTaskIntent.putExtra("widgetTasksList", true);
				context.startActivity(addTaskIntent);
			}
		}
		else if (intent.getAction().equals("com.valrovel.widget.HIDE_COMPLETED")) {
			if (canUseWidget(context)) {
				int mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				SharedPreferences preferences = context.getSharedPreferences("widget_" + mAppWidgetId, Context.MODE_PRIVATE);
				int contentMenuType = preferences.getInt("contentMenuType", 0);
				int widgetListId = preferences.getInt("widgetListId", 0);

				// WidgetTasksListActivity asks the move-to-completed question for this widget's
				// list.
				Intent intent_received = new Intent(context, WidgetTasksListActivity.class);
				intent_received.setAction("com.valrovel.widget.HIDE_COMPLETED");
				intent_received.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent_received.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				intent_received.putExtra("contentMenuType", contentMenuType);
				intent_received.putExtra("widgetListId", widgetListId);
				context.startActivity(intent_received);
			}
		}
		else if (intent.getAction().equals("com.valrovel.widget.SELECT_LIST")) {
			if (canUseWidget(context)) {
				int mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

				// Only the widget id is forwarded to the list picker.
				Intent intent_select_list = new Intent(context, SelectListDialogActivity.class);
				intent_select_list.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent_select_list.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				context.startActivity(intent_select_list);
			} 
		}
		else if (intent.getAction().equals("com.valrovel.widget.ROW_CLICK")) {
			// Item taps arrive through the template PendingIntent set in updateWidgets. That
			// template has no action, so ROW_CLICK and taskId come from the item's fill-in intent.
			if (canUseWidget(context)) {
				int mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
				SharedPreferences preferences = context.getSharedPreferences("widget_" + mAppWidgetId, Context.MODE_PRIVATE);
				int contentMenuType = preferences.getInt("contentMenuType", 0);
				int widgetListId = preferences.getInt("widgetListId", 0);
				int taskId = intent.getExtras().getInt("taskId");

				Intent intent_task_click = new Intent(context, TaskDetailsActivity.class);
				intent_task_click.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent_task_click.putExtra("widgetTasksList", true);
				intent_task_click.putExtra("taskId", taskId);

				// For the dates view, widgetListId holds a DatesListType value rather than a list
				// id, so it is passed as datesListType.
				if (contentMenuType == ContentMenuType.DATES.getValue())
					intent_task_click.putExtra("datesListType", widgetListId);

				context.startActivity(intent_task_click);
			}
		}
		else if (intent.getAction().equals("com.valrovel.widget.DELETE_IDS")) {
			// Each listed widget gets isDeleted set. updateWidgets skips a widget whenever that
			// key exists, whatever its value.
			int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			for (int appWidgetId : appWidgetIds) {
				// Mark as deleted
				SharedPreferences sharedPreferences = context.getSharedPreferences("widget_" + appWidgetId, Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("isDeleted", true);
				editor.commit();
			}

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int layoutId = R.id.list_widget_tasks_list;
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, layoutId);
			// showUpgradeMessage writes the same marker again and switches each widget to the buy
			// message.
			showUpgradeMessage(context, appWidgetManager, appWidgetIds, null);
		}
		else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			// This branch only re-arms the refresh schedule; the super.onReceive call at the end
			// is what passes the broadcast on to onUpdate.
			WidgetAlarmScheduler scheduledTaskScheduler = new WidgetAlarmScheduler(context.getApplicationContext());
			scheduledTaskScheduler.scheduleRefresh();
		}
		else if (intent.getAction().equals("com.valrovel.widget.REFRESH_LISTS")) {
			int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);			 
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int layoutId = R.id.list_widget_tasks_list;
			// Marks the list data stale so each widget's factory reloads, then rebuilds the rest
			// of each widget through onUpdate.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, layoutId);
			
			onUpdate(context, appWidgetManager, appWidgetIds);
		}

		// Runs for every action, so the framework's own broadcasts still reach onUpdate,
		// onEnabled, onDisabled and the other callbacks.
		super.onReceive(context, intent);
	}

	public void updateWidgets(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds, Object tag) {

		for (int appWidgetId : appWidgetIds) {
			// Check if widget is marked as deleted
			SharedPreferences preferences = context.getSharedPreferences("widget_" + appWidgetId, Context.MODE_PRIVATE);
			// The presence of the key, not the stored boolean, decides the skip, so such a widget
			// keeps whatever it last showed.
			if (preferences.contains("isDeleted"))
				continue;

			// Widget is okay to update
			RemoteViews views;
			// A widget with no saved theme uses TRANSLUCENT, and every theme other than WHITE gets
			// the default layout.
			int theme = preferences.getInt("theme", WidgetListTheme.TRANSLUCENT.getValue());
			if (WidgetListTheme.fromValue(theme) == WidgetListTheme.WHITE)
				views = new RemoteViews(context.getPackageName(), R.layout.widget_tasks_list_white);
			else
				views = new RemoteViews(context.getPackageName(), R.layout.widget_tasks_list);

			// Each area's visibility is set explicitly: the header and list are shown, and the
			// progress and buy-message areas are hidden, whatever the widget showed before.
			views.setViewVisibility(R.id.ll_progress_layout, View.GONE);
			views.setViewVisibility(R.id.rl_widget_tasks_list_spinner_main, View.VISIBLE);
			views.setViewVisibility(R.id.list_widget_tasks_list, View.VISIBLE);
			views.setViewVisibility(R.id.ll_widget_tasks_list_buy_message, View.GONE);

			// A new widget with no saved keys starts on LIST with list id 0.
			ContentMenuType contentMenuType = ContentMenuType.LIST;
			if (preferences.contains("contentMenuType"))
				contentMenuType = ContentMenuType.fromValue(preferences.getInt("contentMenuType", 0));

			int widgetListId = 0;
			if (preferences.contains("widgetListId"))
				widgetListId = preferences.getInt("widgetListId", 0);

			// For DATES, the title comes from DatesListType and no list lookup is made.
			if (contentMenuType == ContentMenuType.DATES) {
				views.setTextViewText(
						R.id.txt_widget_tasks_list_spinner,
						DatesListType.fromValue(widgetListId).getTitle(context));
			}
			else if (contentMenuType == ContentMenuType.LIST ||
					contentMenuType == ContentMenuType.SHARED) {				

				// A missing or deleted list falls back to the latest list. The fallback id is used
				// for this render's intents and is written back to the widget's preferences.
				SharedList selectList = mSharedListRepository.findById(widgetListId);
				if (selectList == null || 
						(selectList != null && selectList.getIsDeleted())) {
					// Fall back to another list if the stored one is missing or deleted
					selectList = mSharedListRepository.findLatest();

					// Create default Inbox list
					if (selectList == null) {
						// With no list left at all, the store is cleared and a non-shared Inbox
						// list with id 0 is added. The tryout timer is then started, the account
						// cleared, and the new list looked up again.
						mSharedListRepository.deleteAll(); 

						SharedList inboxList = new SharedList();
						inboxList.setName("Inbox");
						inboxList.setIsShared(false);
						inboxList.setIsInbox(true);
						inboxList.setIsSynchronize(false);
						inboxList.setSharedListId(0);
						inboxList.setPosition(0.0);
						inboxList.setModificationDate(DateUtils.currentSecondUtc());
						mSharedListRepository.add(inboxList);						
						mTryoutHelper.startTimer();
						mAccountHelper.clearAccount();

						selectList = mSharedListRepository.findLatest();
					}

					widgetListId = selectList.getSharedListId();
					preferences.edit().putInt("widgetListId", widgetListId).commit();
				}

				views.setTextViewText(R.id.txt_widget_tasks_list_spinner, selectList.getName());
			}

			// Store first list widgetListId
			if (!preferences.contains("contentMenuType") ||
					!preferences.contains("widgetListId")) {
				// This block runs only when a key is missing, and then it writes both keys, so for
				// a new widget the defaults or a fallback id become its stored selection.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("contentMenuType", contentMenuType.getValue());
				editor.putInt("widgetListId", widgetListId);
				editor.commit();
			}

			// Set the title click intent
			Intent titleIntent = new Intent(context, MainActivity.class);
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// MainActivity gets the widget's view: a dates type goes under datesListType, and any
			// list id goes under taskListId.
			titleIntent.putExtra("contentMenuType", contentMenuType.getValue());

			if (contentMenuType == ContentMenuType.DATES)
				titleIntent.putExtra("datesListType", widgetListId);
			else
				titleIntent.putExtra("taskListId", widgetListId);

			// Using the widget id as the request code keeps each widget's PendingIntent separate.
			// PendingIntents with equal intents and the same request code are shared, and extras
			// alone do not tell them apart.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, 
					titleIntent, PendingIntent.FLAG_CANCEL_CURRENT);			
			views.setOnClickPendingIntent(R.id.img_widget_tasks_list_spinner_icon, pendingIntent);

			// Set click for select list
			Intent selectListIntent = new Intent(context, WidgetTasksListProvider.class);
			selectListIntent.setAction("com.valrovel.widget.SELECT_LIST");
			selectListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent selectListPendingIntent = PendingIntent.getBroadcast(context, 
					appWidgetId, selectListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.rl_widget_tasks_list_spinner,
					selectListPendingIntent);

			// Set click for add task
			Intent addClickIntent = new Intent(context, WidgetTasksListProvider.class);
			addClickIntent.setAction("com.valrovel.widget.ADD_CLICK");
			addClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			addClickIntent.putExtra("contentMenuType", contentMenuType.getValue());
			// These extras travel with the broadcast, but the ADD_CLICK branch reads the
			// preferences instead.
			addClickIntent.putExtra("widgetListId", widgetListId);
			addClickIntent.putExtra("widgetTasksList", true);
			PendingIntent addClickPendingIntent = PendingIntent.getBroadcast(context, 
					appWidgetId, addClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_widget_tasks_list_add,
					addClickPendingIntent);

			// Set click for adding a task by voice
			Intent voiceIntent = new Intent(context, WidgetVoiceAddTaskActivity.class);
			voiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			voiceIntent.putExtra("action", "addNewTaskVoice");
			// WidgetVoiceAddTaskActivity passes this action on to WidgetAddTaskActivity.
			views.setOnClickPendingIntent(R.id.btn_widget_tasks_list_voice, PendingIntent.getActivity(context,
					appWidgetId, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			// Set click for hide completed
			Intent hideCompletedIntent = new Intent(context, WidgetTasksListProvider.class);
			hideCompletedIntent.setAction("com.valrovel.widget.HIDE_COMPLETED");
			hideCompletedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			hideCompletedIntent.putExtra("contentMenuType", contentMenuType.getValue());
			hideCompletedIntent.putExtra("widgetListId", widgetListId);
			PendingIntent hideCompletedPendingIntent = PendingIntent.getBroadcast(context, 
					appWidgetId, hideCompletedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.btn_widget_tasks_list_hide_completed,
					hideCompletedPendingIntent);

			// Setup the adapter for listView
			Intent serviceIntent = new Intent(context, WidgetTasksListService.class);
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			// The data set last is the one the intent keeps, for example content:5 for widget 5.
			// It makes each widget's service intent distinct, so each widget gets its own
			// RemoteViewsFactory.
			serviceIntent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));

			// Add the app widget ID to the intent extras.
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The list rows come from WidgetTasksListService, which hands this intent to a new
			// ListWidgetRemoteViewsFactory.
			views.setRemoteAdapter(R.id.list_widget_tasks_list, serviceIntent);

			// Template for clicks on list items, sent back to this provider.
			Intent editIntent = new Intent(context, WidgetTasksListProvider.class);
			editIntent.setData(Uri.parse(editIntent.toUri(Intent.URI_INTENT_SCHEME)));
			editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent editPendingIntent = PendingIntent.getBroadcast(context, 
					appWidgetId, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Each list item's click sends this broadcast, merged with that item's fill-in intent.
			views.setPendingIntentTemplate(R.id.list_widget_tasks_list, editPendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Switches each widget to the buy message and marks it deleted, so updateWidgets leaves it
	 * alone afterwards. The default layout is used whatever theme was saved.
	 */
	public void showUpgradeMessage(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds, Object tag) {

		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_tasks_list);

			views.setViewVisibility(R.id.rl_widget_tasks_list_spinner_main, View.GONE);
			views.setViewVisibility(R.id.list_widget_tasks_list, View.GONE);
			views.setViewVisibility(R.id.ll_widget_tasks_list_buy_message, View.VISIBLE);

			// Mark as deleted
			SharedPreferences sharedPreferences = context.getSharedPreferences("widget_" + appWidgetId, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isDeleted", true);
			editor.commit();

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	private boolean canUseWidget(Context context) {
		// The widget may be used when a tryout is active or the user is logged in. Only when both
		// are false is StartupActivity opened and false returned, and the calling branch then does
		// nothing else.
		if (!mTryoutHelper.isActive() && !AppEnvironment.isLoggedIn()) {
			Intent intent = new Intent(context, StartupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);

			return false;
		}

		return true;
	}
}
