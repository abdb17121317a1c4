/*
 * Holds references to the views of one notification row so they can be filled without searching
 * the layout again. It carries no logic or state of its own.
 */
package com.valrovel.items;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one in-app notification row (NotificationListAdapter).
 */
public class CardViewHolder {

    public RelativeLayout rowLayout;
    public ImageView avatar;
    public TextView avatarAlt;
    public TextView title;
    public TextView date;
    public LinearLayout actionButtons;
    public Button acceptButton;
    public Button rejectButton;
    public ImageButton deleteButton;
}
