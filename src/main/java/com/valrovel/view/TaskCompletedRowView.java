/*
 * A list row layout that carries one separator flag. TaskCompletedCustomListView reads it through
 * hasSeparator and refuses to start a swipe on a row where it is true.
 */
package com.valrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TaskCompletedRowView extends LinearLayout {

    private boolean separator;
    public TaskCompletedRowView(Context context) {
        super(context);
    }

    public TaskCompletedRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskCompletedRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean hasSeparator(){
        return this.separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

}
