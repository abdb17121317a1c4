/*
 * Shows one tutorial page: a screenshot loaded in the background with a text resource laid over it
 * at a fraction of the image height. newInstance packs a TextRecord's text (image URL), version
 * (text resource id), weight (position fraction) and bold flag (measure from top) into the
 * arguments. onCreateView reads them back, binds the views and starts a ScreenImageLoader sized to
 * the display. When the bitmap arrives the loader calls applyTextStyle and applyTextPosition,
 * which depend on the image's measured height and so run only after the image is set.
 */
package com.fendeno;

import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import com.valrovel.helpers.ImageHelper;
import com.valrovel.items.TextRecord;

import roboguice.fragment.RoboFragment;

public class TutorialPageFragment extends RoboFragment {
	private String imageUrl;
	private int textResid;
	private boolean textFromTop;
	private float textPosition;
	private LinearLayout textLayout;
	private TextView textView;
	private ImageView imageView;
	/**
	 * Padding in pixels, computed from 5dp in onCreateView.
	 */
	private int textPadding = 0;
	/**
	 * Injected through RoboGuice; ScreenImageLoader uses it to decode the image.
	 */
	@Inject
	ImageHelper bitmapHelper;
	
	public static final TutorialPageFragment newInstance(TextRecord imageInfo) {
		TutorialPageFragment result = new TutorialPageFragment();
		Bundle args = new Bundle(4);
		args.putString("image", imageInfo.getText());
		args.putInt("textResid", imageInfo.getVersion());
		args.putFloat("textPosition", imageInfo.getWeight());
		args.putBoolean("textFromTop", imageInfo.isBold());
		
		result.setArguments(args);
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageUrl = getArguments().getString("image");
		textResid = getArguments().getInt("textResid");
		textPosition = getArguments().getFloat("textPosition");
		textFromTop = getArguments().getBoolean("textFromTop");
		View result = inflater.inflate(R.layout.fragment_tutorial_page, null);
		textLayout = (LinearLayout) result.findViewById(R.id.txt_tutorial_description_layout);
		textView = (TextView) result.findViewById(R.id.txt_tutorial_description);
		imageView = (ImageView) result.findViewById(R.id.iv_tutorial_screen);
		// The dp value is scaled by display density, so 5dp becomes 10 pixels at a density of 2.0.
		textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		Point screenSize = new Point();
		// The display size in pixels is the bound passed to the bitmap decoder.
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		ScreenImageLoader loader = new ScreenImageLoader(this, imageView);
		loader.setImageUrl(imageUrl);
		loader.setScreenSize(screenSize);
		loader.execute();
		return result;
	}
	final void applyTextStyle() {
		// Text size is 3% of the image height, so a 1000-pixel-tall image gives 30px text.
		float textSize = imageView.getMeasuredHeight() * 0.03f;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
		textView.setPadding(textPadding, textPadding, textPadding, textPadding);
		textView.setText(textResid);
	}
	final void applyTextPosition() {
		int imageHeight = imageView.getMeasuredHeight();
		float topPadding = 0, bottomPadding = 0;
		// With textPosition 0.25 and a 1000-pixel image, the text sits 250 pixels from the top
		// when textFromTop is set, otherwise 250 pixels from the bottom.
		if (textFromTop) {
			topPadding = imageHeight * textPosition;
			textLayout.setGravity(Gravity.TOP);
		} else {
			bottomPadding = imageHeight * textPosition;
			textLayout.setGravity(Gravity.BOTTOM);
		}
		// The int casts truncate fractional padding, and the side padding stays at textPadding.
		textLayout.setPadding(textPadding, (int) topPadding , textPadding, (int) bottomPadding);
	}
	
}
