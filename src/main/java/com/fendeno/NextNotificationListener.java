/*
 * Click listener that moves the fragment's button animator to its next child, sliding the new
 * child in from the right and the old one out to the left.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class NextNotificationListener implements View.OnClickListener {
	final NotificationFragment fragment;

	NextNotificationListener(NotificationFragment notificationfragment) {
		fragment = notificationfragment;
	}

	@Override
	public void onClick(View view) {
		Animation inAnimation = AnimationUtils.loadAnimation(fragment.activity, R.anim.right_slide_in);
		Animation outAnimation = AnimationUtils.loadAnimation(fragment.activity, R.anim.left_slide_out);
		// The animations are set before showNext, since the animator uses whichever pair is set at
		// the switch; handleBack sets the mirrored pair.
		fragment.animator.setInAnimation(inAnimation);
		fragment.animator.setOutAnimation(outAnimation);
		fragment.animator.showNext();
	}
}
