/*
 * Chooses the content from saved state, launch extras, or the latest list, then builds three
 * fragment slots: the header (tag "drawerHeader"), the drawer menu ("drawerMenu") and the content
 * ("content"). Menu callbacks update contentMenuType, taskListId, datesListType and showCompleted,
 * then rebuild the matching slot. Between onResume and onPause it listens to sync status and sync
 * broadcasts. It shows a progress item in the options menu and refreshes whichever fragments a
 * sync result concerns.
 */
package com.fendeno;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.valrovel.account.SyncResult2;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.infrastructure.ImportException;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.model.SharedList;
import com.valrovel.preferences.SettingsActivity;
import com.valrovel.repository.SharedListStore;
import com.valrovel.view.FullScreenDrawerLayout;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;

/**
 * The main screen. The drawer holds the user header and one menu (the dates, the private lists or
 * the shared lists, or the chooser between them); the content shows the tasks of the chosen list
 * or date range, or the completed tasks of a list. It is started with the int extras
 * "contentMenuType", "taskListId" and "datesListType", the same keys the fragments read.
 */
public class MainActivity extends RoboFragmentActivity implements ContentMenuListener, SyncStatusObserver, SyncListener {

	@Inject AccountProvider accountHelper;
	@Inject private SharedListStore mTaskListRepository;
	@Inject private SyncHelper mSynchronizeHelper;

	FullScreenDrawerLayout drawerLayout;
	private View drawerView;
	private View rootMenu;
	private Menu optionsMenu;
	/**
	 * Registered in onResume and unregistered in onPause, so sync results arrive only while the
	 * screen is in the foreground.
	 */
	private SyncReceiver syncReceiver;
	/**
	 * Handle returned by ContentResolver.addStatusChangeListener. It is null whenever no listener
	 * is registered.
	 */
	private Object statusChangeHandle;

	/**
	 * What the content shows: a date range (DATES) or a list (LIST, SHARED), and whether it shows
	 * the completed tasks of that list.
	 */
	private ContentMenuType contentMenuType;
	/**
	 * Used only when the content is a list. It stays 0 when no list has been chosen.
	 */
	private int taskListId;
	/**
	 * Used only for DATES. It can be null while a list is shown, so showContent fills it only on
	 * the DATES path.
	 */
	private DatesListType datesListType;
	private boolean showCompleted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = (FullScreenDrawerLayout) findViewById(R.id.drawer_layout);
		drawerView = findViewById(R.id.left_drawer);
		rootMenu = findViewById(R.id.ll_drawer_root_menu);
		findViewById(R.id.txt_drawer_menu_dates).setOnClickListener(rootMenuListener);
		findViewById(R.id.txt_drawer_menu_lists).setOnClickListener(rootMenuListener);
		findViewById(R.id.txt_drawer_menu_shared).setOnClickListener(rootMenuListener);
		syncReceiver = new SyncReceiver(this);

		// Saved state takes precedence over the launch extras. Both use the same keys, so a single
		// read covers both.
		Bundle state = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		if (state != null && state.containsKey("contentMenuType")) {
			contentMenuType = ContentMenuType.fromValue(state.getInt("contentMenuType"));
			taskListId = state.getInt("taskListId");
			// getInt returns 0 for a missing key, so without a datesListType extra this becomes
			// whatever fromValue(0) returns.
			datesListType = DatesListType.fromValue(state.getInt("datesListType"));
			showCompleted = state.getBoolean("showCompleted");
		}
		// On recreation the FragmentManager restores the header, menu and content fragments
		// itself. So only the root menu's visibility is restored, and no new transactions are
		// made.
		if (savedInstanceState != null) {
			rootMenu.setVisibility(state.getBoolean("rootMenu") ? View.VISIBLE : View.GONE);
			return;
		}

		// Only a start without a "contentMenuType" key counts as a first start.
		boolean firstStart = contentMenuType == null;
		if (firstStart) {
			// Without extras the latest list is opened, or today's tasks when there is no list.
			SharedList latest = mTaskListRepository.findLatest();
			if (latest != null) {
				contentMenuType = latest.getIsShared() ? ContentMenuType.SHARED : ContentMenuType.LIST;
				taskListId = latest.getSharedListId();
			} else {
				contentMenuType = ContentMenuType.DATES;
			}
		}
		// The DATES content calls datesListType.getValue(), so a null type must be replaced first.
		if (contentMenuType == ContentMenuType.DATES && datesListType == null) {
			datesListType = DatesListType.TODAY;
		}

		getSupportFragmentManager().beginTransaction()
			.replace(R.id.drawer_header, new DrawerHeaderFragment(), "drawerHeader")
			.commit();
		showDrawerMenu(contentMenuType);
		showContent();

		if (firstStart) {
			// Posted to the drawer layout so it runs on the UI thread after onCreate has returned,
			// and only on a first start.
			drawerLayout.post(new MainOpenDrawerRunnable(this));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("contentMenuType", contentMenuType.getValue());
		outState.putInt("taskListId", taskListId);
		// Written only when set. A missing key is read back as 0 in onCreate.
		if (datesListType != null) outState.putInt("datesListType", datesListType.getValue());
		outState.putBoolean("showCompleted", showCompleted);
		// Read back by onCreate on recreation to show or hide the root chooser.
		outState.putBoolean("rootMenu", rootMenu.getVisibility() == View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sync changes while paused were not observed, so the progress item is brought up to date
		// at once.
		onStatusChanged(0);
		registerReceiver(syncReceiver, new IntentFilter("com.valrovel.datasync.SyncReceiver"));
		// Watches both pending and active syncs. The handle is kept so onPause can remove exactly
		// this listener.
		statusChangeHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(syncReceiver);
		if (statusChangeHandle != null) {
			ContentResolver.removeStatusChangeListener(statusChangeHandle);
			statusChangeHandle = null;
		}
	}

	/**
	 * Puts the menu of the given type in the drawer: the dates, or the private or shared lists
	 * with the shown list checked.
	 */
	private void showDrawerMenu(ContentMenuType menuType) {
		Fragment menu;
		Bundle args = new Bundle();
		args.putInt("contentMenuType", menuType.getValue());
		// The selected entry is passed only when the menu's type matches what the content shows.
		// For example, showing LIST 5 and opening the SHARED menu gives no taskListId, so nothing
		// is checked.
		if (menuType == ContentMenuType.DATES) {
			menu = new DatesListFragment();
			if (contentMenuType == menuType && datesListType != null) args.putInt("datesListType", datesListType.getValue());
		} else {
			menu = new TaskListFragment3();
			if (contentMenuType == menuType) args.putInt("taskListId", taskListId);
		}
		menu.setArguments(args);
		// The root chooser and a menu are never shown together; onMenuClosed shows the chooser
		// again.
		rootMenu.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_menu, menu, "drawerMenu").commit();
	}

	/**
	 * Puts the tasks of the current list or date range, or the completed tasks of the list, in
	 * the content frame.
	 */
	private void showContent() {
		Fragment content;
		Bundle args = new Bundle();
		args.putInt("contentMenuType", contentMenuType.getValue());
		if (contentMenuType == ContentMenuType.DATES) {
			// Completed tasks exist only for lists, so a date range always shows current tasks.
			showCompleted = false;
			content = new DatesContentFragment();
			args.putInt("datesListType", datesListType.getValue());
		} else {
			content = showCompleted ? new CompletedTasksFragment() : new TaskListContentFragment();
			args.putInt("taskListId", taskListId);
		}
		content.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, content, "content").commit();
		// Requests a rebuild of the options menu, since the show completed and show current items
		// depend on the new content.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onMenuItemSelected(ContentMenuType menuType, int id) {
		// The id means a DatesListType value for DATES and a list id otherwise. Choosing from the
		// menu always returns to current tasks.
		contentMenuType = menuType;
		if (menuType == ContentMenuType.DATES) {
			datesListType = DatesListType.fromValue(id);
		} else {
			taskListId = id;
		}
		showCompleted = false;
		showContent();
		closeDrawer();
	}

	@Override
	public void onMenuItemChanged(ContentMenuType menuType, int id) {
		contentMenuType = menuType;
		// taskListId is set before showDrawerMenu, so the rebuilt menu receives the new id and
		// checks it.
		taskListId = id;
		showDrawerMenu(menuType);
		// Then shows the content and closes the drawer, through the same path as a normal
		// selection.
		onMenuItemSelected(menuType, id);
	}

	@Override
	public void onMenuClosed() {
		Fragment menu = getSupportFragmentManager().findFragmentByTag("drawerMenu");
		if (menu != null) {
			// Removes the menu fragment, if any, so that only the root chooser is left in the
			// drawer.
			getSupportFragmentManager().beginTransaction().remove(menu).commit();
		}
		rootMenu.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener rootMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txt_drawer_menu_dates) {
				showDrawerMenu(ContentMenuType.DATES);
			} else if (v.getId() == R.id.txt_drawer_menu_lists) {
				showDrawerMenu(ContentMenuType.LIST);
			} else {
				showDrawerMenu(ContentMenuType.SHARED);
			}
		}
	};

	/**
	 * Reloads the menu in the drawer, e.g. to refresh the counts of uncompleted tasks.
	 */
	public void refreshDrawerFragment() {
		Fragment menu = getSupportFragmentManager().findFragmentByTag("drawerMenu");
		// Only a menu whose view exists is reloaded; a fragment without a view has nothing to
		// refresh.
		if (menu instanceof TaskListFragment3 && menu.getView() != null) {
			((TaskListFragment3) menu).reloadTaskLists();
		} else if (menu instanceof DatesListFragment && menu.getView() != null) {
			((DatesListFragment) menu).reloadData();
		}
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerView);
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerView);
	}

	/**
	 * Keeps the drawer as it is (open or closed) while a row is dragged or edited.
	 */
	public void lockDrawer() {
		// The lock mode matches the drawer's current state, so an open drawer stays open and a
		// closed one stays closed.
		drawerLayout.setDrawerLockMode(isDrawerOpen() ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * The header fragment starts the notifications screen, so its badge is refreshed on the
	 * result (request 0).
	 */
	public void openSharedNotifications() {
		Fragment header = getSupportFragmentManager().findFragmentByTag("drawerHeader");
		header.startActivityForResult(new Intent(this, NotificationsListActivity.class).putExtra("isConnectionNeeded", true), 0);
		// The new screen slides in from the right while this one fades out.
		overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
	}

	public void showLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void showProfile() {
		startActivity(new Intent(this, SettingsActivity.class));
		overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Kept for setProgressVisible, which does nothing until this menu exists.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_show_completed:
			// For DATES content, showContent resets this flag to false, so the completed view
			// appears only for lists.
			showCompleted = true;
			showContent();
			return true;
		case R.id.menu_show_current:
			showCompleted = false;
			showContent();
			return true;
		case R.id.menu_synchronize:
			mSynchronizeHelper.disablePeriodicSync(this);
			return true;
		case R.id.menu_settings:
			showProfile();
			return true;
		case R.id.menu_feedback:
			// ACTION_SENDTO with a bare mailto: URI limits the chooser to e-mail apps. The subject
			// is the app's name.
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivity(Intent.createChooser(mail, getString(R.string.menu_feedback)));
			return true;
		case R.id.menu_rate_app:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStatusChanged(int which) {
		// The platform can call sync status observers off the UI thread, so the menu update is
		// posted to the UI thread.
		runOnUiThread(new MainSyncStatusUpdater(this));
	}

	void setProgressVisible(boolean visible) {
		// Sync status can arrive before the options menu is created; such calls are ignored.
		if (optionsMenu == null) return;
		MenuItem progress = optionsMenu.findItem(R.id.menu_progress);
		if (progress == null) return;
		progress.setVisible(visible);
		if (visible) {
			// The progress layout is shown as the item's action view only while syncing. Otherwise
			// it is removed, leaving a hidden item.
			progress.setActionView(R.layout.actionbar_progress);
		} else {
			progress.setActionView(null);
		}
	}

	@Override
	public void onSyncStarted(int syncMode) {
	}

	/**
	 * Changed lists reload the drawer and the content unless they are being edited; shared and
	 * user changes redraw the header.
	 */
	@Override
	public void onSyncSucceeded(int syncMode, SyncResult2 result) {
		if (result.listRefresh) {
			refreshDrawerFragment();
			Fragment content = getSupportFragmentManager().findFragmentByTag("content");
			// The task list is reloaded only when the fragment reports that it needs a reload.
			// Dates content clears its selection when it needs a refresh, and completed tasks
			// always schedule a reload.
			if (content instanceof TaskListContentFragment && ((TaskListContentFragment) content).isReloadNeeded()) {
				((TaskListContentFragment) content).reloadTasks();
			} else if (content instanceof DatesContentFragment && ((DatesContentFragment) content).needsRefresh()) {
				((DatesContentFragment) content).clearSelection();
			} else if (content instanceof CompletedTasksFragment) {
				((CompletedTasksFragment) content).postReload();
			}
		}
		if (result.sharedRefresh || result.userRefresh) {
			DrawerHeaderFragment header = (DrawerHeaderFragment) getSupportFragmentManager().findFragmentByTag("drawerHeader");
			// The header may not exist yet, so it is updated only when found.
			if (header != null) header.onDataChanged(result);
		}
	}

	@Override
	public void onSyncFailed(int syncMode, Exception ex) {
		// An ImportException opens the out-of-date dialog. A LoadException shows its own message.
		// Any other failure shows a generic error toast.
		if (ex instanceof ImportException) {
			ClientOutOfDateDialogFragment dialog = new ClientOutOfDateDialogFragment();
			dialog.show(getSupportFragmentManager(), "clientOutOfDateDialogFragment");
		} else if (ex instanceof LoadException) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
		}
		// Every failure is also sent to analytics as a non-fatal exception, described together
		// with the current thread.
		EasyTracker.getInstance(this).send(MapBuilder
				.createException(ThreadExceptionParser.describeCurrentThread(ex), false)
				.build());
	}
}
