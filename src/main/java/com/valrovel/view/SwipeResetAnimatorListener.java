package com.valrovel.view;

import android.animation.Animator;

/**
 * Ends a swipe released inside the 30% band once the row has slid back to 0, as the release
 * without animation does.
 */
class SwipeResetAnimatorListener implements Animator.AnimatorListener {

	final TaskRowSwipeHelper swipeHelper;

	SwipeResetAnimatorListener(final TaskRowSwipeHelper swipeHelper) {
		this.swipeHelper = swipeHelper;
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		swipeHelper.listView.swipeListener.resetSwipe();
		swipeHelper.listView.swipeGesture = null;
		swipeHelper.listView.swipeMode = false;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}
}
