/*
 * Makes the list's empty view visible when its fade-in animation starts, so the fade is shown on a
 * visible view; the end and repeat events need no action.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class EmptyViewFadeInListener implements Animation.AnimationListener {

    final TaskListFragment3 listFragment;

    EmptyViewFadeInListener(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        listFragment.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
