/*
 * Reads and rounds the stored avatar on a background thread through the header fragment's bitmap
 * helper. On the UI thread it then shows either the round image or the initials text view. The
 * views are held only weakly, so a finished task cannot keep a destroyed header's views alive.
 */
package com.fendeno;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Loads the user's stored avatar off the UI thread for the drawer header, then shows it round, or
 * the initials view when there is none.
 */
class AvatarTask extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Weak, so the task does not keep the image view alive after the header goes away.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<TextView> textViewReference;
	final DrawerHeaderFragment fragment;

	AvatarTask(DrawerHeaderFragment fragment, ImageView imageView, TextView textView) {
		this.fragment = fragment;
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.textViewReference = new WeakReference<TextView>(textView);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// captureBitmap supplies the stored image and roundBitmap crops it. A null result here
		// selects the initials branch below.
		return fragment.mBitmapHelper.roundBitmap(fragment.mBitmapHelper.captureBitmap());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		TextView textView = textViewReference.get();
		// If either view has been collected, the header is gone and nothing is shown.
		if (imageView == null || textView == null) return;
		if (bitmap != null) {
			textView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
		} else {
			// No avatar: the initials text view takes the place of the image.
			textView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}
	}
}
