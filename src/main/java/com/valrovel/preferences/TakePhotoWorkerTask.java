/*
 * Processes the photo the camera wrote to the fragment's tempAvatarUri. The EXIF data is read into
 * a matrix, which is passed with the uri to rotateImage, and then the cache is cleared. On
 * success, onPhotoSaved marks the user's photo for upload, refreshes the avatar and disables
 * periodic sync, as ChooseFileWorkerTask does.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.graphics.Matrix;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.DateUtils;
import com.valrovel.enumerator.PhotoShowStatus;
import com.valrovel.model.User;

import java.io.IOException;

class TakePhotoWorkerTask extends ActivityAsyncTask {
	final AvatarSettingsFragment fragment;

	@Override
	protected void onSuccess(Object obj) {
		onPhotoSaved((Boolean) obj);
	}

	// Decode image in background.
	@Override
	public Object call() throws IOException {
		return saveRotatedPhoto();
	}

	protected TakePhotoWorkerTask(AvatarSettingsFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
	}

	public Boolean saveRotatedPhoto() throws IOException {
		Matrix matrix = fragment.mBitmapHelper.readExifMatrix(fragment.tempAvatarUri);
		fragment.mBitmapHelper.rotateImage(fragment.tempAvatarUri, 125, matrix);
		fragment.mBitmapHelper.clearCache();
		// Cleared so onSaveInstanceState no longer stores a capture that has already been
		// processed.
		fragment.tempAvatarUri = null;
		// Every path that completes returns true; a thrown IOException leaves the method without a
		// value.
		return true;
	}


	@Override
	protected void onError(Exception e) {
		e.printStackTrace();
	}

	protected void onPhotoSaved(Boolean photoSaved) {
		if (photoSaved) {
			User user = fragment.mUserRepository.getUser();
			user.setPhotoShowStatus(PhotoShowStatus.UPLOAD.getValue());
			user.setPhotoModificationDate(DateUtils.currentSecondUtc());
			fragment.mUserRepository.setUser(user);
			fragment.updateAvatar();
			SettingsActivity activity = (SettingsActivity) fragment.getActivity();
			activity.markRefreshOnResume();

			fragment.mSynchronizeHelper.disablePeriodicSync(activity.getApplicationContext());
		}
	}
}
