/*
 * Waits for the empty view's fade-in in a DatesListFragment and makes that view visible as soon as
 * the animation starts; end and repeat events do nothing.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {

	final DatesListFragment fragment;

	FadeInListener(DatesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.emptyView.setVisibility(View.VISIBLE);
	}

}
