package com.valrovel.view;

import android.view.View;

public interface TaskRowLongPressListener {

    /**
     * row is the long-pressed row view.
     */
    public abstract void onRowLongPress(int position, View row);
}
