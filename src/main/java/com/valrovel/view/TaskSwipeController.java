/*
 * Declares onSwipeBegin, resetSwipe and isSwipeLocked, the calls the swipe helpers make on
 * swipeListener.
 */
package com.valrovel.view;

import android.view.View;

public interface TaskSwipeController {

    public abstract boolean onSwipeBegin(int x, int y, View row);

    public abstract void resetSwipe();

    public abstract boolean isSwipeLocked();
}
