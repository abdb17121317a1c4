/*
 * Handles the delete button. It marks the stored user's photo for deletion with the current time,
 * clears the photo URL and wipes images through cleanup. It then redraws the avatar and disables
 * periodic sync.
 */
package com.valrovel.preferences;

import android.view.View;

import com.valrovel.helpers.DateUtils;
import com.valrovel.enumerator.PhotoShowStatus;
import com.valrovel.model.User;

class DeletePictureClickListener implements android.view.View.OnClickListener {
	final AvatarSettingsFragment fragment;

	DeletePictureClickListener(AvatarSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		User user = fragment.mUserRepository.getUser();
		user.setPhotoShowStatus(PhotoShowStatus.DELETE.getValue());
		user.setPhotoUrl(null);
		user.setPhotoModificationDate(DateUtils.currentSecondUtc());
		fragment.mUserRepository.setUser(user);
		fragment.mBitmapHelper.cleanup();
		fragment.updateAvatar();
		fragment.mSynchronizeHelper.disablePeriodicSync(fragment.getActivity().getApplicationContext());
	}
}
