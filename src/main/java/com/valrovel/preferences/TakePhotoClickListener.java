/*
 * Starts the camera when clicked: it clears the bitmap cache, creates a fresh image uri on the
 * fragment, and asks the camera to write its picture there, with the result returning to
 * AvatarSettingsFragment under REQUEST_TAKE_PHOTO. Any exception shows a short error toast and is
 * reported to Google Analytics as non-fatal.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fendeno.R;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Click handler that starts the camera.
 */
class TakePhotoClickListener implements android.view.View.OnClickListener {
	final AvatarSettingsFragment fragment;

	TakePhotoClickListener(AvatarSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			fragment.mBitmapHelper.clearCache();
			// Stored on the fragment before the camera opens, because TakePhotoWorkerTask reads it
			// when the result returns.
			fragment.tempAvatarUri = fragment.mBitmapHelper.createImageUri();

			final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to the uri instead of returning a
			// small thumbnail in the result intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.tempAvatarUri);
			fragment.startActivityForResult(cameraIntent, AvatarSettingsFragment.REQUEST_TAKE_PHOTO);
		} catch (Exception e) {
			Activity activity = fragment.getActivity();
			Toast.makeText(activity, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
			EasyTracker easyTracker = EasyTracker.getInstance(activity);
			easyTracker.send(MapBuilder.createException(ThreadExceptionParser.describeCurrentThread(e), false).build());
		}
	}
}
