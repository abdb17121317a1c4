/*
 * Drawer header showing the signed-in user's name, email, initials-based avatar and active
 * shared-notification count, or a not-logged-in prompt. Views are looked up once in onCreateView.
 * They are refilled from UserStore and NotificationStore on start, on resume when a refresh flag
 * was left in preferences, on an OK result for request code 0, and when the host passes a sync
 * result. Clicks are forwarded to the host activity, which is cast to MainActivity.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovel.account.SyncResult2;
import com.valrovel.helpers.AppEnvironment;
import com.valrovel.helpers.ImageHelper;
import com.valrovel.model.User;
import com.valrovel.repository.NotificationStore;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import roboguice.fragment.RoboFragment;

public class DrawerHeaderFragment extends RoboFragment { 

	@Inject 
	ImageHelper mBitmapHelper;
	@Inject 
	private NotificationStore mNotificationRepository;
	@Inject 
	private UserStore mUserRepository;

	private ImageView avatarImage;
	private TextView notLoggedView;
	private TextView avatarAltView;
	private TextView firstNameView;
	private TextView lastNameView;
	private TextView emailView;
	private LinearLayout userInfoLayout;
	private LinearLayout sharedNotificationsLayout;
	private TextView notificationsCountView;

	/**
	 * Sets up the menu header UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// The layout is inflated with a null parent, so layout params from the container are not
		// applied to the root view.
		RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.fragment_drawer_header, null);
		header.setOnClickListener(headerClickListener);

		notLoggedView = (TextView) header.findViewById(R.id.ll_user_not_logged);
		avatarAltView = (TextView) header.findViewById(R.id.avatar_alt);
		avatarImage = (ImageView) header.findViewById(R.id.avatar_image);
		userInfoLayout = (LinearLayout) header.findViewById(R.id.ll_user_info);
		firstNameView = (TextView) header.findViewById(R.id.user_first_name);
		lastNameView = (TextView) header.findViewById(R.id.user_last_name);
		emailView = (TextView) header.findViewById(R.id.user_email);
		sharedNotificationsLayout = (LinearLayout) header.findViewById(R.id.ll_shared_notifications);
		sharedNotificationsLayout.setOnClickListener(notificationsClickListener);
		notificationsCountView = (TextView) header.findViewById(R.id.txt_shared_notifications_count);


		// In the logged-out state the user info and notification row are hidden and the prompt is
		// shown. No user data is read on this path.
		if(!AppEnvironment.isLoggedIn()){
			notLoggedView.setVisibility(View.VISIBLE);
			avatarAltView.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.GONE);
			sharedNotificationsLayout.setVisibility(View.GONE);
			avatarImage.setVisibility(View.VISIBLE);
		}
		else{
			bindUserInfo();
			bindAvatar();
			updateNotificationCount();
		}

		return header;
	}


	@Override
	public void onResume() {
		super.onResume();
		// User views are refreshed only if another screen left the RefreshOnResume flag. The flag
		// is cleared on every check, so each flag triggers one refresh.
		if (consumeRefreshFlag()) {
			bindUserInfo();
			bindAvatar();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The count is refreshed on every start, including right after onCreateView has already
		// set it.
		updateNotificationCount();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
		// Only OK results with request code 0 update the count. super is not called here.
		if(resultCode == Activity.RESULT_OK){  
			if(requestCode == 0){
				updateNotificationCount();
			}
		}
	}


	/**
	 * Each flag on the sync result triggers its own refresh, so one sync can run both.
	 */
	public void onDataChanged(SyncResult2 sync) {

		if (sync.sharedRefresh) {
			updateNotificationCount();
		}

		if (sync.userRefresh) {
			bindUserInfo();
			bindAvatar();
		}

	}

	private void bindUserInfo(){

		// The user is read without a null check, so a stored user must exist whenever this runs.
		User user = mUserRepository.getUser();

		firstNameView.setText(user.getFirstName());
		lastNameView.setText(user.getLastName());
		emailView.setText(user.getEmail());
	}

	private void bindAvatar(){

		User user = mUserRepository.getUser();

		// Initials are the first letters of the first and last name. The email's first letter is
		// used only when both names are null or empty. For example, "Ann" and "Lee" give "AL", and
		// no names with an email starting with b gives "B".
		String avatarName = "";
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		String email = user.getEmail();

		if(firstName != null && !firstName.isEmpty()){
			avatarName += firstName.substring(0, 1);
		}

		if(lastName != null && !lastName.isEmpty()){
			avatarName += lastName.substring(0, 1);
		}
		if(avatarName.isEmpty()){
			// This step needs a non-empty email whenever both names are missing.
			avatarName += email.substring(0, 1);
		}

		avatarAltView.setText(avatarName.toUpperCase());

		// The initials text is already set before AvatarTask runs, and the task receives both the
		// image view and the text view.
		AvatarTask avatarTask = new AvatarTask(this, avatarImage, avatarAltView);
		avatarTask.execute();

	}

	final void updateNotificationCount() {

		// A count of zero hides the badge instead of showing 0. Any positive count is shown as its
		// decimal value.
		int count = mNotificationRepository.countActive();
		if (count == 0) {
			notificationsCountView.setVisibility(View.GONE);
			return;
		}

		notificationsCountView.setVisibility(View.VISIBLE);
		notificationsCountView.setText(String.valueOf(count));

	}

	private View.OnClickListener notificationsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)getActivity()).openSharedNotifications();
		}
	};

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Login state is checked at click time, so the same header opens login or profile
			// depending on the current state.
			if(!AppEnvironment.isLoggedIn()){
				((MainActivity)getActivity()).showLogin();
			}else{
				((MainActivity)getActivity()).showProfile();
			}
		}
	};

	/** HELPERS */

	/**
	 * Reads the flag that asks for a header refresh on resume and removes it from the
	 * user preferences.
	 */
	private boolean consumeRefreshFlag() {

		// Mode 0 is private mode for the CurrentUser preferences file.
		SharedPreferences settings = getActivity().getSharedPreferences("CurrentUser", 0);
		boolean refreshOnResume = settings.getBoolean("RefreshOnResume", false);

		// commit writes synchronously, so the flag is gone before this method returns and the next
		// resume reads false.
		settings.edit()
		.remove("RefreshOnResume")               
		.commit();

		return refreshOnResume;
	}

}
