/*
 * Holds the views of one task row, including its header, swipe layer, indicator icons and action
 * buttons, plus three plain values kept with the row.
 */
package com.valrovel.items;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one task row (TaskListAdapter2).
 */
public class DetailViewHolder {

    public LinearLayout header;
    public TextView headerFirstPart;
    public TextView headerSecondPart;
    public LinearLayout rowSwipe;
    public LinearLayout row;
    public TextView taskName;
    public ImageButton checkbox;
    public LinearLayout arrowChildrenCount;
    public ImageButton arrow;
    public TextView childrenCount;
    public LinearLayout icons;
    public ImageView sharedListIcon;
    public TextView listName;
    public TextView dueDate;
    public TextView alert;
    public ImageView smallAlert;
    public ImageView smallNote;
    public ImageView smallRepeat;
    public ImageView smallLocation;
    public ImageView smallLink;
    public ImageButton deleteButton;
    public ImageButton listButton;
    public ImageButton dateButton;
    public ImageButton alertButton;
    /**
     * priority, expanded and enabled are state, not views. They stay at 0 and false until set.
     */
    public int priority;
    public boolean expanded;
    public boolean enabled;
}
