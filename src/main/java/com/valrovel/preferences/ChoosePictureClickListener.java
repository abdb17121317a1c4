/*
 * Opens a content picker for images when clicked, after clearing the bitmap cache, and routes the
 * pick back to AvatarSettingsFragment under REQUEST_CHOOSE_FILE. Any exception raised on the way
 * shows a short error toast and is sent to Google Analytics as a non-fatal exception.
 */
package com.valrovel.preferences;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.fendeno.R;
import com.valrovel.infrastructure.ThreadExceptionParser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Click handler for picking an existing image.
 */
class ChoosePictureClickListener implements android.view.View.OnClickListener {
	final AvatarSettingsFragment fragment;

	ChoosePictureClickListener(AvatarSettingsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			fragment.mBitmapHelper.clearCache();

			final Intent galleryIntent = new Intent(Intent.ACTION_PICK);
			galleryIntent.setType("image/*");
			// This replaces ACTION_PICK, so the intent is sent as ACTION_GET_CONTENT limited to
			// image types.
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

			// Started from the fragment, not its activity, so the fragment's onActivityResult
			// receives the result.
			fragment.startActivityForResult(galleryIntent, AvatarSettingsFragment.REQUEST_CHOOSE_FILE);
		} catch (Exception e) {
			Activity activity = fragment.getActivity();
			Toast.makeText(activity, R.string.message_error_unexpected, Toast.LENGTH_SHORT).show();
			EasyTracker easyTracker = EasyTracker.getInstance(activity);
			easyTracker.send(MapBuilder.createException(ThreadExceptionParser.describeCurrentThread(e), false).build());
		}
	}
}
