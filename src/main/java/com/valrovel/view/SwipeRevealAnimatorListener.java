/*
 * Turns a row into its options layout once the left-swipe animation to minus the list width
 * finishes. It hides the row's task content, shows the buttons whose flags the list enables,
 * resets the swipe layout's translation and fades it in. It then sets optionsMode and clears the
 * swipe state.
 */
package com.valrovel.view;

import android.animation.Animator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fendeno.R;
import com.valrovel.items.DetailViewHolder;

class SwipeRevealAnimatorListener implements Animator.AnimatorListener {

	final TaskRowSwipeHelper swipeHelper;

	SwipeRevealAnimatorListener(final TaskRowSwipeHelper swipeHelper) {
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
		// set optionsMode layout lefmargin etc
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Full size with a zero left margin drops any margin the row had.
		lp.leftMargin = 0;
		final DetailViewHolder holder = (DetailViewHolder) swipeHelper.listView.rowView
				.getTag();
		// Read before the new params are applied, so leftMargin keeps where the row sat during the
		// swipe.
		swipeHelper.listView.leftMargin = holder.row.getLeft();
		holder.row.setLayoutParams(lp);
		holder.taskName.setVisibility(View.GONE);
		holder.checkbox.setVisibility(View.GONE);
		holder.arrowChildrenCount.setVisibility(View.GONE);
		holder.icons.setVisibility(View.GONE);
		// Each flag shows its button; the list button only for a task that is not from a shared
		// list.
		if (swipeHelper.listView.swipeDeleteButtonVisible) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		if (swipeHelper.listView.swipeListButtonVisible && !holder.enabled) {
			holder.listButton.setVisibility(View.VISIBLE);
		}
		if (swipeHelper.listView.swipeDateButtonVisible) {
			holder.dateButton.setVisibility(View.VISIBLE);
		}
		if (swipeHelper.listView.swipeAlertButtonVisible) {
			holder.alertButton.setVisibility(View.VISIBLE);
		}
		swipeHelper.listView.rowView.setTag(holder);
		// reset translation of linear layout
		swipeHelper.listView.rowView.findViewById(
				R.id.linearLayoutTaskRowSwipe).setTranslationX(0);
		// Fixed background for the options layout, faded in over 600 ms, twice the 300 ms the mark
		// methods use.
		swipeHelper.listView.rowView.findViewById(
				R.id.linearLayoutTaskRowSwipe).setBackgroundColor(
				Color.parseColor("#00aeef"));
		final Animation animation = AnimationUtils.loadAnimation(
				swipeHelper.listView.getContext(), R.anim.fade_in);
		animation.setDuration(600);
		swipeHelper.listView.rowView.findViewById(
				R.id.linearLayoutTaskRowSwipe).startAnimation(animation);

		// Set last: optionsMode makes the next down, tap or long press hide this row first, and
		// clearing swipeGesture and swipeMode lets the list accept a new swipe.
		swipeHelper.listView.optionsMode = true;
		swipeHelper.listView.swipeGesture = null;
		swipeHelper.listView.swipeMode = false;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}
}
