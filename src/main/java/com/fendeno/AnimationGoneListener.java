/*
 * Hides the member screen's empty view once an animation it listens to has finished. The view is
 * read from the activity at that moment, not when the listener is built.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the member screen's empty view once its fade-out ends.
 */
class AnimationGoneListener implements Animation.AnimationListener {
	/**
	 * The screen whose emptyView field is hidden when the animation ends.
	 */
	final ListMemberActivity activity;

	AnimationGoneListener(ListMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
