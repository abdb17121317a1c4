/*
 * Hides an empty view when a fade-out ends, for any of the listed screens and fragments that own
 * one. Each constructor copies that owner's emptyView at construction time.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides an empty view once its fade-out ends.
 */
class FadeOutListener implements Animation.AnimationListener {
	/**
	 * Captured once in the constructor, so the owner's emptyView must already be set when the
	 * listener is built.
	 */
	final View emptyView;

	FadeOutListener(NotificationsListActivity activity) {
		emptyView = activity.emptyView;
	}

	FadeOutListener(DatesListFragment fragment) {
		emptyView = fragment.emptyView;
	}

	FadeOutListener(TaskListFragment3 fragment) {
		emptyView = fragment.emptyView;
	}

	FadeOutListener(CompletedTasksFragment fragment) {
		emptyView = fragment.emptyView;
	}

	FadeOutListener(TaskListContentFragment fragment) {
		emptyView = fragment.emptyView;
	}

	FadeOutListener(DatesContentFragment fragment) {
		emptyView = fragment.emptyView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Goes from invisible to GONE only after the fade has played, so the view's space is freed
		// without cutting the animation short.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
