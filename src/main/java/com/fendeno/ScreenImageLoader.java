package com.fendeno;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a tutorial screenshot on a background thread, sized to the screen dimensions given by
 * setScreenSize. On the UI thread it places the bitmap in the ImageView and asks
 * TutorialPageFragment to style and position its text.
 */
class ScreenImageLoader extends AsyncTask<Void, Void, Bitmap> {
	private String imageUrl;
	final TutorialPageFragment fragment;
	private Point screenSize;
	/**
	 * A weak reference, so a pending load does not keep the ImageView alive; it may be cleared by
	 * the time the bitmap is ready.
	 */
	private final WeakReference<ImageView> imageRef;
	
	
	public ScreenImageLoader(TutorialPageFragment host, ImageView imageView) {
		fragment = host;
		imageRef = new WeakReference<ImageView>(imageView);
	}
	
	public void setImageUrl(String url) {
        imageUrl = url;
    }
	
	public void setScreenSize(Point size) {
        screenSize = size;
    }
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		return decodeImage(params);
	}

	protected Bitmap decodeImage(Void... params) {
		Bitmap bmp = null;
		try {
			// setImageUrl and setScreenSize must be called before execute; any exception leaves
			// bmp null, and showBitmap ignores a null bitmap.
			bmp = fragment.bitmapHelper.decodeSampledBitmap(imageUrl, screenSize.x, screenSize.y);
		} catch (Exception ex) {
			
		}
		return bmp;
	}
	
	@Override
    protected void onPostExecute(Bitmap bmp) {
        showBitmap(bmp);
    }

	
    protected void showBitmap(Bitmap bmp) {
		if (imageRef != null && bmp != null) {
			final ImageView imageView = imageRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bmp);
				// Called after setImageBitmap because both methods size and place the text from
				// imageView's measured height.
				fragment.applyTextStyle();
				fragment.applyTextPosition();
			}
		}
	}
}
