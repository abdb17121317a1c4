/*
 * Loads the stored avatar off the UI thread, rounds it, and then shows either the picture or the
 * initials text. Both views are held through weak references, so a pending task does not keep them
 * alive. If either view has been collected, showAvatar changes nothing.
 */
package com.valrovel.preferences;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class AvatarWorkerTask extends AsyncTask {
	final AvatarSettingsFragment fragment;
	private final WeakReference<ImageView> avatarImageRef;
	private final WeakReference<TextView> altTextRef;

	@Override
	protected Object doInBackground(Object... params) {
		// The cast holds because updateAvatar passes a Void[] array, which varargs hands through
		// unchanged as params.
		return loadAvatarBitmap((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showAvatar((Bitmap) result);
	}

	public AvatarWorkerTask(AvatarSettingsFragment fragment, ImageView avatarImage, TextView altText) {
		super();
		this.fragment = fragment;
		avatarImageRef = new WeakReference<ImageView>(avatarImage);
		altTextRef = new WeakReference<TextView>(altText);
	}

	// Decode image in background.
	protected Bitmap loadAvatarBitmap(Void... unused) {
		Bitmap bitmap = null;
		try {
			// Any exception from capturing or rounding leaves bitmap null, so showAvatar shows the
			// initials instead of a picture.
			Bitmap captured = fragment.mBitmapHelper.captureBitmap();
			bitmap = fragment.mBitmapHelper.roundBitmap(captured);
		} catch (Exception e) {
			// Do nothing.
		}
		return bitmap;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	protected void showAvatar(Bitmap bitmap) {
		if (avatarImageRef != null && altTextRef != null) {
			final ImageView avatarImage = avatarImageRef.get();
			final TextView avatarText = altTextRef.get();

			if (avatarImage != null && avatarText != null) {
				if (bitmap != null) {
					avatarText.setVisibility(View.GONE);
					avatarImage.setVisibility(View.VISIBLE);
					avatarImage.setImageBitmap(bitmap);
				} else {
					avatarText.setVisibility(View.VISIBLE);
					avatarImage.setVisibility(View.GONE);
				}
			}
		}
	}
}
