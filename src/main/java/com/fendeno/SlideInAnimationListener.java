/*
 * Makes the fragment's empty view visible as soon as the animation starts, so it shows during the
 * slide-in; repeat and end events do nothing.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class SlideInAnimationListener implements Animation.AnimationListener {
	final TaskListFragment fragment;

	SlideInAnimationListener(TaskListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onAnimationStart(Animation animation) {
		this.fragment.emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}
}
