/*
 * Animation listener that swaps a pager's content once an animation finishes and then chains a
 * second animation. On end it sets the stored adapter, moves to the stored position and starts the
 * stored AnimatorSet, in that order.
 */
package com.valrovel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

class EdgePagerAnimEndListener extends AnimatorListenerAdapter {

    final android.support.v4.view.PagerAdapter adapter;
    final int position;
    final AnimatorSet animatorSet;
    final EdgeViewPager pager;


    EdgePagerAnimEndListener(EdgeViewPager tEdgeViewPager, android.support.v4.view.PagerAdapter tPagerAdapter, int tPosition, AnimatorSet tAnimatorSet) {
        pager = tEdgeViewPager;
        adapter = tPagerAdapter;
        position = tPosition;
        animatorSet = tAnimatorSet;
    }

    public void onAnimationEnd(Animator tAnimator) {
        // The adapter goes in first so setCurrentItem picks position from the new adapter's pages.
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        animatorSet.start();
    }
}
