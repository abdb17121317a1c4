/*
 * Marks the list as hiding its options row while the animation runs: options mode ends at the
 * start and hideOptionsMode stays set until the end, so gesture handlers ignore input meanwhile.
 */
package com.valrovel.view;

import android.view.animation.Animation;

class ListAnimationListener implements Animation.AnimationListener {

	final TaskDatesCustomListView listView;

	ListAnimationListener(final TaskDatesCustomListView listView) {
		this.listView = listView;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
		listView.optionsMode = false;
		listView.hideOptionsMode = true;
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		listView.hideOptionsMode = false;
	}
}
