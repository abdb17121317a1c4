/*
 * Saves an image picked from the gallery as the user's avatar and, on success, marks it for
 * upload. saveChosenFile reports through a Boolean whether a file was saved, and onSuccess passes
 * that to onFileSaved. onFileSaved updates the stored user, refreshes the fragment and disables
 * periodic sync. setFileUri must be called before execute, since saveChosenFile reads fileUri.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.DateUtils;
import com.valrovel.enumerator.PhotoShowStatus;
import com.valrovel.model.User;

import java.io.FileDescriptor;
import java.io.IOException;

class ChooseFileWorkerTask extends ActivityAsyncTask {
	final AvatarSettingsFragment fragment;
	private Uri fileUri;

	@Override
	protected void onSuccess(Object obj) {
		onFileSaved((Boolean) obj);
	}

	// Decode image in background.
	@Override
	public Object call() throws IOException {
		return saveChosenFile();
	}

	protected ChooseFileWorkerTask(AvatarSettingsFragment fragment, Activity activity) {
		super(activity);
		this.fragment = fragment;
	}

	public void setFileUri(Uri uri) {
		fileUri = uri;
	}

	public Boolean saveChosenFile() throws IOException {
		// Below API level 19 the uri is resolved to a path; from 19 on, the content is read
		// through a file descriptor. A null path or descriptor returns false, which leaves the
		// user record unchanged.
		if (Build.VERSION.SDK_INT < 19) {
			String path = fragment.mBitmapHelper.getPathFromUri(fileUri);
			if (path == null) {
				return false;
			} else if (!path.startsWith("http") && !path.startsWith("https")) {
				// Local paths are rotated in place; only paths starting with http reach the
				// copying branch below.
				fragment.mBitmapHelper.rotateImage(Uri.parse(path), 125, null);
				return true;
			} else {
				// Remote image: copy it to a local uri first.
				Uri tempAvatarUri = fragment.mBitmapHelper.createImageUri();
				fragment.mBitmapHelper.copyToUri(path, tempAvatarUri);
				fragment.mBitmapHelper.rotateImage(tempAvatarUri, 125, null);
				fragment.mBitmapHelper.clearCache();
				return true;
			}
		} else {
			FileDescriptor descriptor = fragment.mBitmapHelper.openFileDescriptor2(fileUri);
			if (descriptor == null) {
				return false;
			}

			fragment.mBitmapHelper.rotateFileDescriptor(descriptor, 125, null);
			return true;
		}
	}


	@Override
	protected void onError(Exception e) {
		e.printStackTrace();
	}

	protected void onFileSaved(Boolean photoSaved) {
		if (photoSaved) {
			User user = fragment.mUserRepository.getUser();
			user.setPhotoShowStatus(PhotoShowStatus.UPLOAD.getValue());
			user.setPhotoModificationDate(DateUtils.currentSecondUtc());
			fragment.mUserRepository.setUser(user);
			fragment.updateAvatar();
			// The host activity has to be a SettingsActivity, or this cast throws
			// ClassCastException.
			SettingsActivity activity = (SettingsActivity) fragment.getActivity();
			activity.markRefreshOnResume();

			fragment.mSynchronizeHelper.disablePeriodicSync(activity.getApplicationContext());
		}
	}
}
