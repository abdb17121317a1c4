/*
 * Makes the member screen's empty view visible when an animation starts, so a fade-in is seen from
 * its first frame. It pairs with AnimationGoneListener, which hides the same view at the end of a
 * fade-out.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the member screen's empty view as its fade-in starts.
 */
class AnimationVisibilityListener implements Animation.AnimationListener {
	final ListMemberActivity activity;

	AnimationVisibilityListener(ListMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Runs at the start rather than the end, because a view that is still GONE would not show
		// the fade-in.
		activity.emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
