/*
 * Drives a horizontal swipe on a task row in three steps that must come in order. beginSwipe lets
 * the swipe listener veto and records the start X and the row. onSwipeMove slides the row's swipe
 * layout, previewing the opposite checked look past 30 percent of the list width when moving right
 * and fading the background when moving left. onSwipeRelease picks an animation from where the
 * finger ended: short moves spring back, long right moves go to SwipeEndAnimatorListener and long
 * left moves to SwipeRevealAnimatorListener, which reach the list's rowView through this helper.
 */
package com.valrovel.view;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fendeno.R;
import com.valrovel.items.DetailViewHolder;

class TaskRowSwipeHelper {

	private int downX;

	/**
	 * True while the opposite-of-expanded look is shown during a right move, so each mark method
	 * runs once per crossing of the 30 percent line rather than on every move event.
	 */
	private boolean isRevealed;

	final TaskCustomListView listView;

	TaskRowSwipeHelper(final TaskCustomListView listView) {
		this.listView = listView;
	}

	public boolean beginSwipe(final int x, final int y, final View rowView) {
		boolean result = true;
		if (listView.swipeListener != null) {
			if (!listView.swipeListener.onSwipeBegin(x, y, rowView)) {
				result = false;
			}
		}
		if (result) {
			// Only an accepted swipe stores its start, so a refused one leaves the previous row in
			// place.
			downX = x;
			listView.rowView = rowView;
		}
		return result;
	}

	public void onSwipeMove(final int x, final float deltaX) {
		// while options are being hidden only a left to right move is followed
		if (!listView.hideOptionsMode || downX <= x) {
			if (downX < x) { // reveal pattern from left to right
				final View linearLayout = listView.rowView
						.findViewById(R.id.linearLayoutTaskRowSwipe);
				linearLayout.setAlpha(255);
				final DetailViewHolder holder = (DetailViewHolder) listView.rowView
						.getTag();
				// Inside a band of 30 percent of the width: with width 1000 and downX 100, x 350
				// is inside and x 450 is past it.
				if (downX > x - (listView.getWidth() * 0.3)
						&& downX - (listView.getWidth() * 0.3) < x) {
					if (isRevealed) {
						if (holder.expanded) {
							markChecked(holder);
						} else {
							markUnchecked(holder);
						}
						isRevealed = false;
					}
				} else if (!isRevealed) {
					if (holder.expanded) {
						markUnchecked(holder);
					} else {
						markChecked(holder);
					}
					isRevealed = true;
				}
			} else if (downX > x) { // reveal pattern from right to left
				final View linearLayout = listView.rowView
						.findViewById(R.id.linearLayoutTaskRowSwipe);
				final Drawable background = linearLayout.getBackground();
				// Fades with distance: deltaX -500 on width 1000 gives 255 - 127.5, cast to 127.
				final int bgdAlpha = (int) (255 - Math.abs(deltaX * 255
						/ (float) listView.getWidth()));
				background.setAlpha(bgdAlpha);
			}
			final View rowSwipeLayout = listView.rowView
					.findViewById(R.id.linearLayoutTaskRowSwipe);
			rowSwipeLayout.setTranslationX(deltaX);
		}
	}

	public void onSwipeRelease(final int x, final float deltaX) {
		// With width 1000 and downX 500, x 700 springs back, x 850 ends and x 150 reveals options;
		// x equal to 500, or exactly 300 away (200 or 800), matches no animated branch and falls
		// to the last.
		if ((x > downX && x - downX < listView.getWidth() * 0.3)
				|| (x < downX && downX - x < listView.getWidth() * 0.3)) {
			// return back to original pattern
			listView.rowView.findViewById(R.id.linearLayoutTaskRowSwipe)
					.getBackground().setAlpha(255);
			final ObjectAnimator anim = ObjectAnimator
					.ofFloat(listView.rowView
							.findViewById(R.id.linearLayoutTaskRowSwipe),
							"translationX", deltaX, 0);
			anim.setDuration(150);
			anim.addListener(new SwipeResetAnimatorListener(this));
			anim.start();
		} else if (x - (listView.getWidth() * 0.3) > downX) {
			// hide reveal pattern
			final ObjectAnimator anim = ObjectAnimator
					.ofFloat(listView.rowView
							.findViewById(R.id.linearLayoutTaskRowSwipe),
							"translationX", deltaX, 0);
			anim.setDuration(150);
			anim.addListener(new SwipeEndAnimatorListener(this));
			anim.start();
		} else if (x + (listView.getWidth() * 0.3) < downX) {
			// show options pattern
			final ObjectAnimator anim = ObjectAnimator
					.ofFloat(listView.rowView
							.findViewById(R.id.linearLayoutTaskRowSwipe),
							"translationX", deltaX, -listView.getWidth());
			anim.setDuration(150);
			anim.addListener(new SwipeRevealAnimatorListener(this));
			anim.start();
		} else {
			// return to normal pattern
			listView.swipeListener.resetSwipe();
			listView.swipeGesture = null;
			listView.swipeMode = false;
		}
	}

	/**
	 * Both mark methods put the holder back as the row tag and fade the row in over 300 ms.
	 * Neither changes holder.expanded, so only the look changes.
	 */
	final void markChecked(final DetailViewHolder holder) {
		holder.checkbox.setImageResource(R.drawable.ic_checkbox_checked);
		holder.taskName.setTextColor(Color.parseColor("#a0a0a0"));
		// OR here and AND-NOT in markUnchecked change only the strike-through bit and leave the
		// other paint flags as they were.
		holder.taskName.setPaintFlags(holder.taskName.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		listView.rowView.setTag(holder);
		final Animation animation = AnimationUtils.loadAnimation(
				listView.getContext(), R.anim.fade_in);
		animation.setDuration(300);
		listView.rowView.findViewById(R.id.relativeLayoutTaskRow)
				.startAnimation(animation);
	}

	final void markUnchecked(final DetailViewHolder holder) {
		holder.checkbox.setImageResource(R.drawable.ic_checkbox);
		holder.taskName.setTextColor(Color.parseColor("#3f3f3f"));
		holder.taskName.setPaintFlags(holder.taskName.getPaintFlags()
				& ~Paint.STRIKE_THRU_TEXT_FLAG);
		listView.rowView.setTag(holder);
		final Animation animation = AnimationUtils.loadAnimation(
				listView.getContext(), R.anim.fade_in);
		animation.setDuration(300);
		listView.rowView.findViewById(R.id.relativeLayoutTaskRow)
				.startAnimation(animation);
	}
}
