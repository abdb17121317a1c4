/*
 * Animation listener for the fade-in of the completed list's empty view; it acts only when the
 * animation starts.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class FadeInListener2 implements Animation.AnimationListener {

    final CompletedTasksFragment fragment;

    FadeInListener2(CompletedTasksFragment listFragment) {
        this.fragment = listFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // showEmptyView starts this fade only when the view is not visible, and an animation does
        // not change visibility by itself, so visibility is set here.
        fragment.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
