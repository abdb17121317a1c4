/*
 * Brackets an animation with TaskCustomListView mode flags. Start clears optionsMode and sets
 * hideOptionsMode, which makes TaskCustomGestureListener ignore gestures, and end clears
 * hideOptionsMode again.
 */
package com.valrovel.view;

import android.view.animation.Animation;

class TaskCustomAnimationListener implements Animation.AnimationListener {

    final TaskCustomListView listView;


    TaskCustomAnimationListener(TaskCustomListView tTaskCustomListView) {
        listView = tTaskCustomListView;
    }

    @Override
    public void onAnimationStart(Animation tAnimation) {
        listView.optionsMode = false;
        listView.hideOptionsMode = true;
    }

    @Override
    public void onAnimationRepeat(Animation tAnimation) {
    }

    @Override
    public void onAnimationEnd(Animation tAnimation) {
        listView.hideOptionsMode = false;
    }
}
