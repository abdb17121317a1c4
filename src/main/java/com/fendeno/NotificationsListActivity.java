/*
 * Shows the notifications that are not marked deleted, lets the user accept, reject or remove each
 * one, and follows sync activity. refreshList rebuilds the record list and a new adapter from
 * NotificationStore.findNotDeleted through ModelConverter, and it runs again after every user
 * action, after onNewIntent and after a successful sync that reports a shared refresh.
 * cancelNotifications walks those records to clear their system notifications, so it depends on
 * refreshList having run first, which onCreate ensures. onResume registers the sync receiver and a
 * sync status observer, and onPause removes both. contentModified survives recreation through the
 * saved state and becomes RESULT_OK when the user goes back.
 */
package com.fendeno;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.valrovel.adapter.NotificationActionListener;
import com.valrovel.adapter.NotificationListAdapter;
import com.valrovel.account.SyncResult2;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.DateUtils;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.infrastructure.ImportException;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.items.Record;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.Notification;
import com.valrovel.repository.ListInvitationStore;
import com.valrovel.repository.ListMemberStore;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;

/**
 * Activity with a view for displaying a notification list.
 */
public class NotificationsListActivity extends RoboFragmentActivity implements SyncStatusObserver, NotificationActionListener, SyncListener {

	@Inject NotificationStore mNotificationRepository;
	@Inject public SharedListStore mSharedListRepository;
	@Inject public SharedTaskStore mSharedTaskRepository;
	@Inject SyncHelper mSynchronizeHelper;
	@Inject ListInvitationStore mListInvitationRepository;
	@Inject ListMemberStore mListMemberRepository;
	@Inject private ModelConverter mConverter;
	@Inject AccountProvider accountHelper;
	@Inject Context mContext;

	// Holds the options menu with the clear all item and the actionbar progress item used for sync feedback.
	private Menu menu;

	private ListView listView;
	View emptyView;
	/**
	 * Records from the last refreshList; cancelNotifications iterates them, so they must be loaded
	 * before onStart runs.
	 */
	private List<Record> items;					// List's data objects
	private NotificationListAdapter<Record> adapter;

	// This is the handle we get when we register to be notified when the sync status changes.
	// It allows us to unregister the observer when we don't need it.
	private Object statusChangeHandle;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause; unregisterReceiver
	 * throws for a receiver that is not registered, so these two calls must stay paired.
	 */
	private SyncReceiver syncReceiver;
	/**
	 * Read from the saved state or the launch extras; when true and no network is available, the
	 * no-connection dialog is shown on create and again on every new intent.
	 */
	private boolean connectionNeeded;
	/**
	 * Set after any accept, reject or remove, and turned into RESULT_OK by onBackPressed so the
	 * caller knows to reload.
	 */
	boolean contentModified;
	/**
	 * Set true when a sync starts; cleared by a failure, or by a success only when that success
	 * reports a shared refresh.
	 */
	private boolean syncing;

	@Override
	protected void onNewIntent(Intent intent)
	{
		// The activity is reused here, so the list is reloaded before cancelNotifications runs,
		// which keeps the cancelled ids in step with the records now shown.
		super.onNewIntent(intent);
		if (connectionNeeded && !AppEnvironment.isNetworkAvailable())
			showNoConnectionDialog();
		
		refreshList();		
		updateClearAllMenu();
		
		cancelNotifications();
		
		mSynchronizeHelper.disablePeriodicSync(getApplicationContext());
	}
	
	//cancel the system notifications of the listed items
	private void cancelNotifications() {
		// Each record is cancelled by the tag "EveryDayNotification" plus its key as the id, so
		// only system notifications posted with that exact tag and id are removed.
		NotificationManager manager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		for(Record r: items)
			manager.cancel("EveryDayNotification", r.getKey());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// On first creation the launch extras are read instead, so a caller can pass
		// isConnectionNeeded and isContentModified under the same keys that onSaveInstanceState
		// writes.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		if (savedInstanceState != null)	{
			connectionNeeded = savedInstanceState.getBoolean("isConnectionNeeded", false);
			contentModified = savedInstanceState.getBoolean("isContentModified", false);
		}
		if (connectionNeeded && !AppEnvironment.isNetworkAvailable())
			showNoConnectionDialog();
        // register sync receiver
        syncReceiver = new SyncReceiver(this);

        // The layout is inflated by hand with no parent so that the list and empty view can be
        // looked up and filled before setContentView.
        View actionBarView = this.getLayoutInflater().inflate(R.layout.activity_notifications_list, null);
        listView = (ListView) actionBarView.findViewById(R.id.list_view_notifications);
        emptyView = (View) actionBarView.findViewById(R.id.custom_empty_view);

        // Must follow the two lookups above, because refreshList reads listView and emptyView.
        refreshList();
		
		setTitle(R.string.notifications);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(actionBarView);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		cancelNotifications();
	}

	@Override
    protected void onSaveInstanceState(Bundle instance){
		super.onSaveInstanceState(instance);
		instance.putBoolean("isContentModified", contentModified);
		instance.putBoolean("isConnectionNeeded", connectionNeeded);
    }

	/* Register the broadcast receiver and the sync observer */
	@Override
	public void onResume() {
		super.onResume();
		// Runs the status check once right away so the progress item matches the current sync
		// state before the observer reports any change.
		onStatusChanged(0);
		// Register the broadcast receiver
		registerReceiver(syncReceiver, new IntentFilter("com.valrovel.datasync.SyncReceiver"));
		// The mask covers both active and pending syncs; the returned handle is kept because it is
		// the only way to remove this observer in onPause.
		statusChangeHandle = ContentResolver.addStatusChangeListener(  ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE |     ContentResolver.SYNC_OBSERVER_TYPE_PENDING, this);
		
		cancelNotifications();
	}

	/* Unregister the receiver, and the sync observer */
	@Override
	public void onPause() {
		super.onPause();

        // Leaving the screen retires every visible notification that is not an invitation: it is
        // made inactive, given the current UTC second as both deactivation and deletion time, and
        // flagged for sync. Invitations stay so that they can still be accepted or rejected.
        for(Notification n : mNotificationRepository.findVisibleNonInvitation()) {
            n.setIsActive(false);
            n.setDeactivationDate(DateUtils.currentSecondUtc());
            n.setDeletionDate(DateUtils.currentSecondUtc());
            n.setIsSynchronize(false);
            mNotificationRepository.update(n);
        }

		// Unregister the broadcast receiver
		unregisterReceiver(syncReceiver);
		// Unregister the sync status observer
		if (statusChangeHandle != null)	{
			ContentResolver.removeStatusChangeListener(statusChangeHandle);
			statusChangeHandle = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_notifications_list, menu);
		
		// The menu is kept so that updateClearAllMenu and setProgressVisible can change it later;
		// until this runs, both do nothing.
		this.menu = menu;
		updateClearAllMenu();
		return true;
	}
	
	final void updateClearAllMenu() {
		if(menu != null) {
			// Clear all is shown only while some notification is not deleted; removing the last
			// one brings the count to 0 and hides it.
			if(mNotificationRepository.countNotDeleted() > 0)
				menu.findItem(R.id.menu_clear_all).setVisible(true);
			else
				menu.findItem(R.id.menu_clear_all).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// true marks the item as handled; only unknown ids fall through to super.
		boolean result = true;
		
		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
	        case R.id.menu_clear_all:
				showClearAllDialog();
	            break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		// The flag is reset before the result is set, and the result carries the launch intent
		// back unchanged.
		if (contentModified) {
			contentModified = false;
			setResult(Activity.RESULT_OK, getIntent());
		}

		super.onBackPressed();
		// Called after super.onBackPressed so that these animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
	}

	@Override
	public void onSyncStarted(final int operation) {
		Log.i("SYNC", "onSyncStarted");
        syncing = true;
	}

	@Override
	public void onSyncSucceeded(final int operation, final SyncResult2 response) {
		// Only a sync that reports a shared refresh reloads the list and menu; other successful
		// syncs leave the screen untouched.
		if(response.sharedRefresh) {
			refreshList();
			updateClearAllMenu();
            syncing = false;
		}
	}
	
	@Override
	public void onSyncFailed(final int operation, Exception e) {
        syncing = false;
		// ImportException brings up the out-of-date dialog, LoadException shows its own message,
		// and any other error shows a generic message; every failure is then sent to analytics as
		// a non-fatal exception.
		if (e instanceof ImportException)
			new ClientOutOfDateDialogFragment().show(getSupportFragmentManager(), "clientOutOfDateDialogFragment");
		else if (e instanceof LoadException)
			Toast.makeText(this,  e.getMessage(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this,  R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
		EasyTracker.getInstance(this).send(MapBuilder.createException(ThreadExceptionParser.describeCurrentThread(e), false).build());
	}

	/* Callback invoked with the sync adapter status changes. */
	@Override
	public void onStatusChanged(int which) {
		// The observer can be called off the main thread, so the work that touches views is posted
		// to the UI thread.
		runOnUiThread(new NotificationsListSyncRunnable(this));
	}

	/* Set the state of the progress (throbber) view */
	final void setProgressVisible(boolean visible) {
		// Does nothing until the options menu exists or when it has no progress item. Showing the
		// item attaches the progress layout as its action view; hiding it clears that view.
		if (menu != null) {
			MenuItem menuItem = menu.findItem(R.id.menu_progress);
			if (menuItem != null) {
				if (visible) {
					menuItem.setVisible(true);
					menuItem.setActionView(R.layout.actionbar_progress);
				}
				else {
					menuItem.setVisible(false);
					menuItem.setActionView(null);
				}
			}
		}
	}

	@Override
	public void BtnAcceptClickListener(View parent) {
		
		// The row is found from the clicked child view's position in the list, and its record key
		// leads back to the stored notification.
		int itemPosition = listView.getPositionForView(parent);
		
		Record item = adapter.getNotification(itemPosition);
		Notification notification = mNotificationRepository.findById(item.getKey());
		// Only invitation notifications start an accept task; for any other notification the list
		// is simply marked modified and refreshed.
		if(notification.getListInvitation() != null) {
			ListInvitation invitation = mListInvitationRepository.findById(notification.getListInvitation().getListInvitationId());
			AcceptInvitationTask acceptTask = new AcceptInvitationTask(this,this);
			acceptTask.setNotification(notification);
			acceptTask.setListInvitation(invitation);
			// Failures when starting the task are only printed, and the list is refreshed either
			// way.
			try {
				acceptTask.execute();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		contentModified = true;		
		refreshList();
	}

	@Override
	public void BtnRejectClickListener(View parent) {
		
		int itemPosition = listView.getPositionForView(parent);
		Record item = adapter.getNotification(itemPosition);

		Notification notification = mNotificationRepository.findById(item.getKey());

        // Reject makes the notification inactive but does not delete it, so it stays in the
        // refreshed list; a linked invitation is stored as not accepted.
        notification.setIsActive(false);
        notification.setDeactivationDate(DateUtils.currentSecondUtc());
		notification.setIsSynchronize(false);
		mNotificationRepository.update(notification);
		
		if(notification.getListInvitation() != null) {
			ListInvitation invitation = mListInvitationRepository.findById(notification.getListInvitation().getListInvitationId());
			invitation.setIsAccepted(false);
			mListInvitationRepository.update(invitation);
		}
		contentModified = true;		
		refreshList();
		updateClearAllMenu();
		mSynchronizeHelper.disablePeriodicSync(getApplicationContext());
	}
	
	@Override
	public void ImgBtnRemoveClickListener(View parent) {
		
		int itemPosition = listView.getPositionForView(parent);
		Record item = adapter.getNotification(itemPosition);

		Notification notification = mNotificationRepository.findById(item.getKey());
		
        // The deactivation time is set only when the notification is still active, which keeps an
        // earlier deactivation time; the deletion itself always happens.
        if(notification.getIsActive()) {
            notification.setIsActive(false);
            notification.setDeactivationDate(DateUtils.currentSecondUtc());
        }
        notification.setIsDeleted(true);
		notification.setDeletionDate(DateUtils.currentSecondUtc());
		notification.setIsSynchronize(false);
		mNotificationRepository.update(notification);
		
		if(notification.getListInvitation() != null) {
			ListInvitation invitation = mListInvitationRepository.findById(notification.getListInvitation().getListInvitationId());
			invitation.setIsAccepted(false);
			mListInvitationRepository.update(invitation);
		}
		contentModified = true;		
		refreshList();
		updateClearAllMenu();
		// Unlike reject, removing a notification turns periodic sync back on.
		mSynchronizeHelper.enablePeriodicSync(getApplicationContext());
	}

	final void refreshList() 
	{		
		// The first visible row and its pixel offset are saved and restored after the new adapter
		// is set, so a list scrolled to row 4 at -12px stays there; an empty list gives offset 0.
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		/*DataModel>ViewModel*/
		List<Notification> notifications = mNotificationRepository.findNotDeleted();
		items = mConverter.convertNotifications(notifications);
		adapter = new NotificationListAdapter<Record>(this, this, items );
		
		listView.setAdapter(adapter);
		listView.invalidate();		
		listView.setSelectionFromTop(index, top);

        // With zero rows the empty view fades in; otherwise it fades out.
        if (adapter != null && adapter.getCount() > 0)
            hideEmptyView();
        else
            showEmptyView();
	}

    private void showEmptyView() {
        // The visibility check keeps repeated refreshes from replaying the fade when the view is
        // already in its target state.
        if (emptyView.getVisibility() != View.VISIBLE) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeInAnim.setAnimationListener(new AnimationStartListener(this));
            emptyView.startAnimation(fadeInAnim);
        }
    }

    private void hideEmptyView() {
        if (emptyView.getVisibility() != View.GONE) {
            Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOutAnim.setAnimationListener(new FadeOutListener(this));
            emptyView.startAnimation(fadeOutAnim);
        }
    }

	/**
	 * Offers to open the wireless settings or to dismiss.
	 */
	private void showNoConnectionDialog() {
    	CustomDialogFragment dialog = new CustomDialogFragment();
    	dialog.setTitleResId(R.string.message_connection_settings);
    	dialog.setMessageResId(R.string.message_no_connection);
    	dialog.setPositiveButton(R.string.menu_settings, new WirelessSettingsListener(this));
    	dialog.setNegativeButton(R.string.cancel, new NoOpDialogListener(this));
    	dialog.show(getSupportFragmentManager(), "noConnectionDialog");
	}
	
	private void showClearAllDialog() {
		CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.setTitleResId(R.string.message_notifications_clear_all_title);
		dialog.setMessageResId(R.string.message_notifications_clear_all);
		dialog.setPositiveButton(R.string.done, new DialogRefreshListener(this));
		dialog.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		dialog.show(getSupportFragmentManager(), "clearAllDialog");
	}
}
