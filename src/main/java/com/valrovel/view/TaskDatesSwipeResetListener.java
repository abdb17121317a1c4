/*
 * Finishes a long rightward dated-row swipe after its slide-back animation. Unless the swipe
 * listener reports a lock, it restores the style that matches listView.checked, undoing any toggle
 * made by moveSwipe. It then always clears swipeGesture and swipeMode.
 */
package com.valrovel.view;

import android.animation.Animator;

class TaskDatesSwipeResetListener implements Animator.AnimatorListener {

    final TaskDatesSwipeHelper owner;


    TaskDatesSwipeResetListener(TaskDatesSwipeHelper tTaskDatesSwipeHelper) {
        owner = tTaskDatesSwipeHelper;
    }

    public void onAnimationStart(Animator tAnimator) {
    }

    public void onAnimationRepeat(Animator tAnimator) {
    }

    public void onAnimationEnd(Animator tAnimator) {
        //Restore the row style unless the swipe is locked
        if (!owner.listView.swipeListener.isSwipeLocked()) {
            if (owner.listView.checked) {
                owner.setCheckedStyle();
            }
            else {
                owner.setUncheckedStyle();
            }
        }
        owner.listView.swipeGesture = null;
        owner.listView.swipeMode = false;
    }

    public void onAnimationCancel(Animator tAnimator) {
    }
 }
