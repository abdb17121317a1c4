/*
 * Loads one avatar bitmap in the background through the adapter's AvatarLoader and then updates a
 * row. A loaded bitmap shows the image and hides the initials text. A null result shows the
 * initials and hides the image.
 */
package com.valrovel.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class AvatarLoadTask extends AsyncTask {

	/**
	 * Weak references keep the views collectable if the row goes away before loading ends;
	 * showBitmap then does nothing.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final WeakReference<TextView> textViewReference;
	final MemberListAdapter adapter;


	public AvatarLoadTask(MemberListAdapter adapter, ImageView imageView, TextView textView) {
		this.adapter = adapter;
		this.imageViewReference = new WeakReference<ImageView>(imageView);
		this.textViewReference = new WeakReference<TextView>(textView);
	}


	protected Bitmap loadBitmap(String... urls) {

		// Only the first URL is used.
		return this.adapter.imageLoader.getAvatar(urls[0]);
	}


	protected void showBitmap(Bitmap bitmap) {
		if ((this.imageViewReference != null) && (this.textViewReference != null)) {
			ImageView imageView = this.imageViewReference.get();
			TextView textView = this.textViewReference.get();
			if ((imageView != null) && textView != null)
				if (bitmap != null) {
					textView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
				} else {
					textView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
				}
		}
	}


	@Override
	protected Object doInBackground(Object[] params) {
		// execute is called with a String[], and that same array arrives here, so this cast
		// succeeds.
		return loadBitmap((String[]) params);
	}


	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}
}
