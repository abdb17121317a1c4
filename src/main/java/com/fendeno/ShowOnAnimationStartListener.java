/*
 * Makes the fragment's emptyView visible as soon as the animation it listens to starts, so the
 * view is shown while the animation plays; repeat and end do nothing.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class ShowOnAnimationStartListener implements Animation.AnimationListener {

	final TaskListContentFragment fragment;

	ShowOnAnimationStartListener(TaskListContentFragment f) {
		fragment = f;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

}
