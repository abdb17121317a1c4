/*
 * Lets the user set, replace or remove a profile picture, showing either the picture or the user's
 * initials. Camera and gallery results come back through onActivityResult and go to a worker task
 * chosen by request code. Those tasks and the delete listener update the stored user, then call
 * updateAvatar. tempAvatarUri is shared with TakePhotoWorkerTask and kept across recreation
 * through the saved instance state.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.helpers.ImageHelper;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.repository.UserStore;
import com.valrovel.model.User;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class AvatarSettingsFragment extends PreferenceFragment {
	/**
	 * Matched in onActivityResult to pick the worker task for a returned image.
	 */
	static final int REQUEST_TAKE_PHOTO = 0;
	static final int REQUEST_CHOOSE_FILE = 1;

	private ImageView avatarImage;
	private TextView avatarAltText;
	private Button takePhotoButton;
	private Button choosePictureButton;
	private Button deletePictureButton;

	@Inject
	ImageHelper mBitmapHelper;
	@Inject
	UserStore mUserRepository;
	@Inject
	SyncHelper mSynchronizeHelper;

	Uri tempAvatarUri;

	private android.view.View.OnClickListener takePhotoListener = new TakePhotoClickListener(this);

	private android.view.View.OnClickListener choosePictureListener = new ChoosePictureClickListener(this);

	private android.view.View.OnClickListener deletePictureListener = new DeletePictureClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injected before onCreateView, because its updateAvatar call already needs
		// mUserRepository.
		RoboGuice.getInjector(getActivity()).injectMembers(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the capture target saved by onSaveInstanceState, so a photo finished while the
		// fragment was being recreated can still be processed.
		if (savedInstanceState != null && savedInstanceState.containsKey("tempAvatarUri")) {
			tempAvatarUri = Uri.parse(savedInstanceState.getString("tempAvatarUri"));
		}

		View view = inflater.inflate(R.layout.fragment_avatar, container, false);

		avatarImage = (ImageView) view.findViewById(R.id.img_avatar);
		avatarAltText = (TextView) view.findViewById(R.id.txt_avatar_alt);

		takePhotoButton = (Button) view.findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(takePhotoListener);
		
		choosePictureButton = (Button) view.findViewById(R.id.btn_choose_picture);
		choosePictureButton.setOnClickListener(choosePictureListener);
		
		deletePictureButton = (Button) view.findViewById(R.id.btn_delete_picture);
		deletePictureButton.setOnClickListener(deletePictureListener);
		
		updateAvatar();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (tempAvatarUri != null) {
			outState.putString("tempAvatarUri", tempAvatarUri.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled picks and request codes other than these two are ignored; a chosen file's uri
		// comes from the result intent's data.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_TAKE_PHOTO:
					new TakePhotoWorkerTask(this, getActivity()).execute();
					break;
				case REQUEST_CHOOSE_FILE:
					ChooseFileWorkerTask task = new ChooseFileWorkerTask(this, getActivity());
					task.setFileUri(intent.getData());
					task.execute();
			}
		}
	}

	/**
	 * Initials come from the first letters of the first and last name, falling back to the email's
	 * first letter. For example, "anna" and "smith" give "AS", and two empty names with an email
	 * starting "bob" give "B". The text is set at once, and AvatarWorkerTask then decides which of
	 * the two views stays visible.
	 */
	final void updateAvatar() {
		User user = mUserRepository.getUser();

		String avatarAlt = "";
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		String email = user.getEmail();

		if (firstName != null && !firstName.isEmpty()) {
			avatarAlt += firstName.substring(0, 1);
		}

		if (lastName != null && !lastName.isEmpty()) {
			avatarAlt += lastName.substring(0, 1);
		}

		if (avatarAlt.isEmpty()) {
			avatarAlt = email.substring(0, 1);
		}

		avatarAltText.setText(avatarAlt.toUpperCase());

		new AvatarWorkerTask(this, avatarImage, avatarAltText).execute(new Void[0]);
	}
}
