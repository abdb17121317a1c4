/*
 * Shows the owners, members and unanswered invitations of one shared list, and lets the user
 * invite, remove, leave or cancel invitations. The list id comes from saved state or intent
 * extras. Each change is written locally and marked unsynchronized, then the list is rebuilt and
 * periodic sync is enabled for invites or disabled for removals. While resumed, the screen listens
 * to sync broadcasts and sync status to refresh the list and toggle a progress item in the menu.
 * Each rebuild creates a new adapter but keeps the scroll position.
 */
package com.fendeno;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.valrovel.account.SyncResult2;
import com.valrovel.adapter.MemberActionListener;
import com.valrovel.adapter.MemberListAdapter;
import com.valrovel.datasync.SyncListener;
import com.valrovel.datasync.SyncReceiver;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.helpers.AccountProvider;
import com.valrovel.helpers.ModelConverter;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.infrastructure.ImportException;
import com.valrovel.infrastructure.LoadException;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.ListMember;
import com.valrovel.model.SharedList;
import com.valrovel.model.User;
import com.valrovel.repository.ListInvitationStore;
import com.valrovel.repository.ListMemberStore;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.valrovel.items.ViewState;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

public class ListMemberActivity extends RoboFragmentActivity implements SyncStatusObserver, MemberActionListener, InviteMemberListener, SyncListener {

	/* Please add subclass prefix "m" to your own variables. */

	@Inject private ListInvitationStore mListInvitationRepository;
	@Inject private ListMemberStore mListMemberRepository;
	@Inject AccountProvider accountHelper;
	@Inject private Context mContext;
	@Inject private ModelConverter mConverter;
	@Inject private SharedListStore mSharedListRepository;
	@Inject private SyncHelper mSynchronizeHelper;
	@Inject private UserStore mUserRepository;
	@Inject private SharedTaskStore mSharedTaskRepository;


	ListView membersListView;
	View emptyView;
	private MemberListAdapter<ViewState> membersAdapter;
	private Object statusChangeHandle;
	private SyncReceiver syncReceiver;
	private SharedList sharedList;
	private int sharedListId;
	private Menu optionsMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// A fresh launch falls back to the intent extras. Without either source, sharedListId
		// stays 0.
		if(savedInstanceState == null){
			savedInstanceState = getIntent().getExtras();
		}

		if(savedInstanceState != null){
			sharedListId = savedInstanceState.getInt("sharedListId");
		}

		// sharedList is looked up once here. The menu and inviteMember later use it without null
		// checks.
		sharedList = mSharedListRepository.findById(sharedListId);
		syncReceiver = new SyncReceiver(this);

		LayoutInflater inflater = getLayoutInflater();
		// The layout is inflated by hand so the list views exist for refreshList before
		// setContentView is called.
		View view = inflater.inflate(R.layout.activity_list_member, null);

		membersListView  = (ListView) view.findViewById(R.id.list_view_members);
		emptyView  =  view.findViewById(R.id.custom_empty_view);
		refreshList();
		setTitle(R.string.members);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(view);

	}

	/**
	 * Saves the state of the activity which could be changed in lifecycle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sharedListId", sharedListId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The status handler runs once right away so the progress item matches the current sync
		// state before any change event arrives.
		onStatusChanged(0);

		// Register to receive sync results and status
		registerReceiver(syncReceiver, new IntentFilter("com.valrovel.datasync.SyncReceiver"));
		// The handle is kept so onPause can remove exactly this listener. Both the receiver and
		// this listener are undone in onPause.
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
	 * Initialize the contents of the Activity's standard options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_list_member, menu);
		optionsMenu = menu;

		// Only the list owner sees the invite action.
		if(!sharedList.getIsOwner())
		{
			MenuItem invite = menu.findItem(R.id.menu_invite_member);
			invite.setVisible(false);
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_invite_member:

			User user = mUserRepository.getUser();

			// The limit counts pending invitations plus non-owner members. When the user's maximum
			// is less than or equal to that sum, a billing dialog is shown instead of the invite
			// dialog. For example, a maximum of 5 with 3 pending and 2 members gives 5 <= 5, so
			// the billing dialog appears.
			int totalLimitation = mListInvitationRepository.countPendingByListId(sharedListId) + 
					mListMemberRepository.countNonOwnerMembers(sharedListId);

			if(user.getMaxListMembers() <= totalLimitation){
				BillingFeatureDialog billingDialog = new BillingFeatureDialog();
				billingDialog.setMessageResId2(R.string.billing_feature_shared_list_members);
				billingDialog.show(getSupportFragmentManager(), "billingDialogFragment");
			}
			else{
				InviteMemberDialogFragment newFragment = new InviteMemberDialogFragment();
				newFragment.setListener(this);
				newFragment.show(getSupportFragmentManager(), "inviteMemberDialogFragment");
			}

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	/**
	 * Returns to the main screen.
	 */
	@Override
	public void onBackPressed() {
		// Unlike the leave path in removeMember, only NEW_TASK is set, so the back stack is not
		// cleared.
		Intent shareList = new Intent(getApplicationContext(),
				MainActivity.class);
		shareList
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		finish();
		// The transition override applies to the finish() called just above.
		overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
		startActivity(shareList);
	}

	@Override
	public void onSyncStarted(int bytesTransferred) {
	}

	@Override
	public void onSyncSucceeded(int bytesTransferred, SyncResult2 sync) {
		// Only sync results with sharedRefresh set rebuild the list.
		if (sync.sharedRefresh) {
			refreshList();
		}
	}

	@Override
	public void onSyncFailed(int bytesTransferred, Exception ex) {

		// ImportException shows a client-out-of-date dialog, LoadException shows its own message,
		// and anything else shows a generic message. Every failure is also sent to analytics as
		// non-fatal.
		if (ex instanceof ImportException) {
			ClientOutOfDateDialogFragment clientOutOfDateDialogFragment = new ClientOutOfDateDialogFragment();
			clientOutOfDateDialogFragment.show(getSupportFragmentManager(), "clientOutOfDateDialogFragment");
		} else if (ex instanceof LoadException) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
		}

		EasyTracker.getInstance(this).send(MapBuilder
				.createException(ThreadExceptionParser.describeCurrentThread(ex), false)
				.build()
				);	
	}

	@Override
	public void onStatusChanged(int which) {
		// Sync status callbacks can arrive off the main thread, so the UI update is posted through
		// runOnUiThread.
		runOnUiThread(new SyncStatusRunnable(this));
	}

	void setProgressVisible(boolean visible) {
		// Returns quietly until the options menu has been created.
		if (optionsMenu == null) {
			return;
		}

		MenuItem refreshMenuItem = optionsMenu.findItem(R.id.menu_progress);
		if (refreshMenuItem == null) {
			return;
		}

		if (visible) {
			refreshMenuItem.setVisible(true);

			// The item's action view is swapped for the progress layout while visible, and cleared
			// again when hidden.
			refreshMenuItem.setActionView(R.layout.actionbar_progress);
		} else {
			refreshMenuItem.setVisible(false);
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public void BtnLeaveClickListener(View v)
	{
		CustomDialogFragment customDialog = new CustomDialogFragment();

		customDialog.setTitleResId(R.string.message_leave_shared_list_title);
		customDialog.setMessageResId(R.string.message_leave_shared_list);
		// Leave and delete confirmations both hand the clicked view to RemoveMemberClickListener.
		// Only the title, message and tag differ.
		customDialog.setPositiveButton(R.string.yes, new RemoveMemberClickListener(this, v));
		customDialog.setNegativeButton(R.string.no, new DismissDialogClickListener(this));
		customDialog.show(getSupportFragmentManager(), "leaveSharedListDialog");

	}

	@Override
	public void BtnDeleteClickListener(View v)
	{
		CustomDialogFragment customDialog = new CustomDialogFragment();

		customDialog.setTitleResId(R.string.message_delete_list_member_title);
		customDialog.setMessageResId(R.string.message_delete_list_member);
		customDialog.setPositiveButton(R.string.yes, new RemoveMemberClickListener(this, v));
		customDialog.setNegativeButton(R.string.no, new DismissDialogClickListener(this));
		customDialog.show(getSupportFragmentManager(), "deleteListMemberDialog");
	}


	void removeMember(int pos){

		// The row's selected flag separates members from invitations. Selected rows supply a
		// member id through getPosition, and other rows supply an invitation id through getCount.
		ViewState selectedItem2 = membersAdapter.getMember(pos);

		if(selectedItem2.isSelected()){

			ListMember lm = mListMemberRepository.findById(selectedItem2.getPosition());

			boolean isOwner = lm.getIsOwner();

			String currentUserGuid = mUserRepository.getUser().getUserGuid();
			String listUserGuid = lm.getUserGuid();
			String listGuid = lm.getSharedList().getSharedListGuid();

			// An owner row is never removed. The attempt is only logged with the current user,
			// owner and list GUIDs.
			if(isOwner){

				Log.e("EVERYDAY-LIST-MEMBER-ERROR", 
						"Trying to remove the Owner of the list!" + "| Current User GUID: "+ currentUserGuid+ "| List Owner GUID: "+listUserGuid+"| List GUID: "+listGuid);

				// owner cant be leave from the list
			}else if(currentUserGuid.contentEquals(listUserGuid)){

				// current user leaves the list

				SharedList sharedList = mSharedListRepository.findById(lm.getSharedList().getSharedListId());
				// When the current user removes their own membership, the list is marked as left
				// and the membership is flagged deleted. The user is then sent to the main
				// screen's list menu in a cleared task.
				sharedList.setLeft(true);
				mSharedListRepository.update(sharedList);

				lm.setIsDeleted(true);
				// Rows are flagged deleted and unsynchronized rather than removed from the store.
				lm.setIsSynchronize(false);
				mListMemberRepository.update(lm);
				refreshList();
				mSynchronizeHelper.disablePeriodicSync(getApplicationContext());



				Intent main = new Intent(getApplicationContext(), MainActivity.class);
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);	
				main.putExtra("contentMenuType", ContentMenuType.LIST.getValue());
				overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
				startActivity(main);
				finish();
			}else{
				// Removing another member uses the same flagging as leaving, but stays on this
				// screen.
				lm.setIsDeleted(true);
				lm.setIsSynchronize(false);
				mListMemberRepository.update(lm);
				refreshList();
				mSynchronizeHelper.disablePeriodicSync(getApplicationContext());
			}


		}else{			

			// Cancelled invitations are flagged the same way as removed members.
			ListInvitation li = mListInvitationRepository.findById(selectedItem2.getCount());		
			li.setIsDeleted(true);
			li.setIsSynchronize(false);
			mListInvitationRepository.update(li);		
			refreshList();
			mSynchronizeHelper.disablePeriodicSync(getApplicationContext());
		}
	}



	private void refreshList(){

		// The scroll position is captured as the first visible index plus its top offset, so
		// setSelectionFromTop can restore it after the adapter is replaced.
		int index = membersListView.getFirstVisiblePosition();
		View v = membersListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		List<ListMember> ownerMembers = mListMemberRepository.findByListAndOwner(sharedListId, true);
		List<ListMember> standartMembers = mListMemberRepository.findByListAndOwner(sharedListId, false);
		List<ListInvitation> invitations = mListInvitationRepository.findUnrespondedByListId(sharedListId);

		List<ViewState> items = new ArrayList<ViewState>();
		// The owner section is always added with its header and footer. The member and pending
		// sections appear only when non-empty. For example, one owner, no members and two
		// invitations give header, owner, footer, header, two invitations, footer: seven rows.
		items.add(createHeaderItem(getResources().getString(R.string.owner)));
		items.addAll(mConverter.convertMembers(ownerMembers));
		items.add(createFooterItem());

		if (standartMembers.size() > 0) {
			items.add(createHeaderItem(getResources().getString(R.string.members)));
			items.addAll(mConverter.convertMembers(standartMembers));
			items.add(createFooterItem());
		}


		if (invitations.size() > 0) {
			items.add(createHeaderItem(getResources().getString(R.string.pending)));
			items.addAll(mConverter.convertInvitations(invitations));
			items.add(createFooterItem());
		}


		membersAdapter = new MemberListAdapter<ViewState>(this, this, items);
		membersListView.setAdapter(membersAdapter);
		membersListView.invalidate();
		membersListView.setSelectionFromTop(index, top);

		if (membersAdapter != null && membersAdapter.getCount() > 0) {

			hideEmptyView();
		} else {

			showEmptyView();

		}	

	}

	/**
	 * Section rows are plain ViewState objects that differ only in which setters were used: label
	 * and visible for headers, enabled for footers.
	 */
	private ViewState createHeaderItem(String labelText) {
		ViewState header = new ViewState();

		header.setLabel(labelText);
		header.setVisible(true);

		return header;
	}

	private ViewState createFooterItem() {
		ViewState footer = new ViewState();
		footer.setEnabled(true);

		return footer;
	}

	private void showEmptyView(){
		// The animation starts only when the current visibility differs from the target.
		if(emptyView.getVisibility() != View.VISIBLE){
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			fadeInAnimation.setAnimationListener(new AnimationVisibilityListener(this));
			emptyView.startAnimation(fadeInAnimation);
		}
	}

	private void hideEmptyView(){			
		if(emptyView.getVisibility() != View.GONE){
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeOutAnimation.setAnimationListener(new AnimationGoneListener(this));
			emptyView.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public void inviteMember(String email)
	{

		// Empty input is ignored without any message.
		if(email.length() > 0){


			// Checking that is it the user's own email.
			User user = mUserRepository.getUser();

			// Inviting one's own address is refused, and the comparison ignores case.
			if(user.getEmail().equalsIgnoreCase(email)){
				Toast.makeText(this, getResources().getString(R.string.message_invite_yourself),Toast.LENGTH_SHORT).show();
			}else{

				// Uses the same limit as the menu action: pending invitations plus non-owner
				// members, checked against the user's maximum.
				int totalLimitation = mListInvitationRepository.countPendingByListId(sharedList.getSharedListId()) +
						mListMemberRepository.countNonOwnerMembers(sharedList.getSharedListId());

				if(user.getMaxListMembers() <= totalLimitation){
					BillingFeatureDialog billingDialog = new BillingFeatureDialog();
					billingDialog.setMessageResId2(R.string.billing_feature_shared_list_members);
					billingDialog.show(getSupportFragmentManager(), "billingDialogFragment");
				}
				else{

					// Verifying there is a member with the same email address.
					int count1 = mListMemberRepository.countByListAndEmail(sharedList.getSharedListId(), email);
					int count2 = mListInvitationRepository.countByListAndEmail(sharedList.getSharedListId(), email);
					// An email already used by a member or an invitation on this list is rejected
					// with a message.
					if(count1 > 0 || (count1 == 0 && count2 > 0)){
						Toast.makeText(this, email + " " + getResources().getString(R.string.message_already_member), Toast.LENGTH_SHORT).show();
					}else{
						ListInvitation invitation = new ListInvitation();
						// The email is stored lowercased, while the duplicate checks used the
						// input as typed.
						invitation.setEmail(email.toLowerCase());
						invitation.setOwnerId(sharedList.getOwnerGuid());
						invitation.setSharedList(sharedList);
						invitation.setIsSynchronize(false);
						mListInvitationRepository.add(invitation);
						refreshList();
						// Adding an invite turns periodic sync on, whereas removals turn it off.
						mSynchronizeHelper.enablePeriodicSync(getApplicationContext());
					}

				}
			}			
		}
	}
}
