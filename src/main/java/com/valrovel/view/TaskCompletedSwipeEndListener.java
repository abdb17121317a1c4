package com.valrovel.view;

import android.animation.Animator;

/**
 * Ends a swipe released inside the threshold band once the row has slid back to 0, as the release
 * without animation does.
 */
class TaskCompletedSwipeEndListener implements Animator.AnimatorListener {

    final TaskCompletedSwipeHelper owner;


    TaskCompletedSwipeEndListener(TaskCompletedSwipeHelper tTaskCompletedSwipeHelper) {
        owner = tTaskCompletedSwipeHelper;
    }

    public void onAnimationStart(Animator tAnimator) {
    }

    public void onAnimationRepeat(Animator tAnimator) {
    }

    public void onAnimationEnd(Animator tAnimator) {
        owner.listView.swipeListener.resetSwipe();
        owner.listView.swipeController = null;
        owner.listView.swipeMode = false;
    }

    public void onAnimationCancel(Animator tAnimator) {
    }
 }
