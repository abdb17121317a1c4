/*
 * Holds the views of one member row: a separator title, a data block with an avatar or its text
 * alternative, two info lines, a label, two buttons and a bottom separator.
 */
package com.valrovel.items;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one list member row (MemberListAdapter).
 */
public class ItemViewHolder {

    public TextView separatorTitle;
    public RelativeLayout dataLayout;
    public ImageView avatar;
    public TextView avatarAlt;
    public TextView infoTop;
    public TextView infoBottom;
    public TextView youLabel;
    public Button leaveButton;
    public Button deleteButton;
    public View bottomSeparator;
}
