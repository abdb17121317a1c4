/*
 * Declares callbacks for a row swipe's start, movement, end and release; only onSwipeStart returns
 * a boolean.
 */
package com.valrovel.view;

import android.view.View;

public interface TaskSwipeCallback {

    public abstract boolean onSwipeStart(int x, int y, View row);

    public abstract void onItemSwipe(int x, int y);

    public abstract void onSwipeEnd(int x, int y);

    public abstract void onSwipeRelease(int x, int y, View row);
}
