/*
 * Finishes a long rightward completed-row swipe after its slide-back animation. On end it
 * reapplies the checked style from the row's tag unless the swipe listener reports the swipe
 * locked. It then always clears swipeController and swipeMode.
 */
package com.valrovel.view;

import android.animation.Animator;

import com.valrovel.items.PanelViewHolder;

class TaskCompletedSwipeResetListener implements Animator.AnimatorListener {

    final TaskCompletedSwipeHelper owner;


    TaskCompletedSwipeResetListener(TaskCompletedSwipeHelper tTaskCompletedSwipeHelper) {
        owner = tTaskCompletedSwipeHelper;
    }

    public void onAnimationStart(Animator tAnimator) {
    }

    public void onAnimationRepeat(Animator tAnimator) {
    }

    public void onAnimationEnd(Animator tAnimator) {
        //Restore the row style unless the swipe is locked
        if (!owner.listView.swipeListener.isSwipeLocked()) {
            PanelViewHolder tPanelViewHolder = (PanelViewHolder)owner.listView.placeholderView.getTag();
            owner.setCheckedStyle(tPanelViewHolder);
        }
        owner.listView.swipeController = null;
        owner.listView.swipeMode = false;
    }

    public void onAnimationCancel(Animator tAnimator) {
    }
 }
