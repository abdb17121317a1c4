/*
 * Ends a right swipe once the row has slid back. Unless the swipe listener reports a lock, it
 * restyles the row to match holder.expanded (the checked look when expanded), undoing any preview
 * shown during the move. It then clears swipeGesture and swipeMode so a new swipe can start.
 */
package com.valrovel.view;

import android.animation.Animator;

import com.valrovel.items.DetailViewHolder;

class SwipeEndAnimatorListener implements Animator.AnimatorListener {

	final TaskRowSwipeHelper swipeHelper;

	SwipeEndAnimatorListener(final TaskRowSwipeHelper swipeHelper) {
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
		if (!swipeHelper.listView.swipeListener.isSwipeLocked()) {
			final DetailViewHolder holder = (DetailViewHolder) swipeHelper.listView.rowView
					.getTag();
			if (holder.expanded) {
				swipeHelper.markChecked(holder);
			} else {
				swipeHelper.markUnchecked(holder);
			}
		}
		swipeHelper.listView.swipeGesture = null;
		swipeHelper.listView.swipeMode = false;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}
}
