/*
 * Animation listener of the dates fragment that makes its empty view visible when the animation
 * starts; end and repeat do nothing.
 */
package com.fendeno;

import android.view.View;
import android.view.animation.Animation;

class ShowButtonAnimationListener implements Animation.AnimationListener {

    final DatesContentFragment listFragment;

    ShowButtonAnimationListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Visibility is set here because an animation on a hidden view does not make the view
        // visible by itself.
        listFragment.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animationdone) {
    }

    @Override
    public void onAnimationRepeat(Animation animationtostart) {
    }
}
