/*
 * Holds the views of one completed task row, with its header, swipe layer and indicator icons, and
 * the id of the task it shows.
 */
package com.valrovel.items;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one completed task row (TaskCompletedAdapter).
 */
public class PanelViewHolder {

    public LinearLayout header;
    public TextView headerFirstPart;
    public TextView headerSecondPart;
    public LinearLayout rowSwipe;
    public LinearLayout taskRow;
    public RelativeLayout taskRowLayout;
    public ImageButton checkbox;
    public TextView taskName;
    public TextView dueDate;
    public TextView alertText;
    public ImageView alertIcon;
    public ImageView noteIcon;
    public ImageView repeatIcon;
    public ImageView locationIcon;
    public ImageView linkIcon;
    /**
     * A plain int, so it is 0 until the row is bound to a task.
     */
    public int taskId;
}
