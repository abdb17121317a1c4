package com.valrovel.view;

import android.view.View;

public interface TaskRowLongPressListener {

    /**
     * row may be null, because TaskCustomGestureListener passes null on a double tap.
     */
    public abstract void onRowLongPress(int position, View row);
}
