/*
 * Holds the views of one drawer menu row together with that row's state flags. All are public
 * fields that callers set and read directly.
 */
package com.valrovel.items;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Views of one drawer menu row (TaskListEditAdapter, TaskListAdapter, TaskGroupAdapter).
 */
public class ButtonViewHolder {

    public TextView listId;
    public TextView listName;
    public TextView taskCount;
    public ImageButton editButton;
    public boolean visible;
    public boolean enabled;
    public boolean checkable;
    public boolean selected;
    public boolean highlighted;
}
