/*
 * Binds a list of TreeNode items to list rows, where each row is either a header or a task row,
 * and forwards row button clicks and drag moves. getView inflates a row once, caches its child
 * views in a DetailViewHolder stored as the view's tag, and on every call resets visibility, text,
 * colors and icons from the node, because a recycled row keeps whatever the previous node set. The
 * items list is the same list handed to ArrayAdapter, and onDragMove reorders it in place. Clicks
 * on the six row buttons all reach this adapter, which passes them by view id to the fragment as a
 * TaskRowListener.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendeno.DatesContentFragment;
import com.fendeno.R;
import com.valrovel.items.DetailViewHolder;
import com.valrovel.items.TreeNode;
import com.valrovel.view.TaskDragMoveListener;

import java.util.List;

public class TaskListAdapter2<T> extends ArrayAdapter implements OnClickListener, TaskDragMoveListener {

	/**
	 * Same list given to the ArrayAdapter superclass; getCount, itemAt and onDragMove all read or
	 * change it, so its order is the display order.
	 */
	private List<TreeNode> items;
	private int rowLayout;
	private LayoutInflater inflater;
	/**
	 * Decides which fields show (DatesContentFragment or not) and receives every click, so it must
	 * implement TaskRowListener.
	 */
	private Fragment fragment;

	public TaskListAdapter2(Context context, Fragment fragment, int resource, List<TreeNode> objects) {
		super(context, resource, objects);

		this.fragment = fragment;
		this.items = objects;
		this.rowLayout = resource;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public TreeNode itemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so a row's id changes after onDragMove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder;

		TreeNode item = itemAt(position);
			
		// Children are looked up only for a newly inflated row; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
						
			holder = new DetailViewHolder();

			holder.header = (LinearLayout) convertView.findViewById(R.id.llHeader);
			holder.headerFirstPart = (TextView) convertView.findViewById(R.id.txtHeaderFirstPart);
			holder.headerSecondPart = (TextView) convertView.findViewById(R.id.txtHeaderSecPart);
			holder.rowSwipe = (LinearLayout) convertView.findViewById(R.id.linearLayoutTaskRowSwipe);
			holder.row = (LinearLayout) convertView.findViewById(R.id.linearLayoutTaskRow);
			holder.taskName = (TextView) convertView.findViewById(R.id.txtRowTaskName);
			holder.checkbox = (ImageButton) convertView.findViewById(R.id.imgBtnCheckbox);
			holder.arrowChildrenCount = (LinearLayout) convertView.findViewById(R.id.llArrowChildrenCount);
			holder.arrow = (ImageButton) convertView.findViewById(R.id.imgBtnArrow);
			holder.childrenCount = (TextView) convertView.findViewById(R.id.txtChildrenCount);
			holder.icons = (LinearLayout) convertView.findViewById(R.id.linearLayoutRowTaskIcons);
			holder.sharedListIcon = (ImageView) convertView.findViewById(R.id.imgRowTaskFromSharedListIcon);
			holder.listName = (TextView) convertView.findViewById(R.id.txtTaskListName);
			holder.dueDate = (TextView) convertView.findViewById(R.id.txtRowTaskDueDate);
			holder.alert = (TextView) convertView.findViewById(R.id.txtRowTaskAlert);
			holder.smallAlert = (ImageView) convertView.findViewById(R.id.imgRowTaskSmallAlert);
			holder.smallNote = (ImageView) convertView.findViewById(R.id.imgRowTaskSmallNote);
			holder.smallRepeat = (ImageView) convertView.findViewById(R.id.imgRowTaskSmallRepeat);
			holder.smallLocation = (ImageView) convertView.findViewById(R.id.imgRowTaskSmallLocation);
			holder.smallLink = (ImageView) convertView.findViewById(R.id.imgRowTaskSmallLink);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.imgBtnRowTaskDelete);
			holder.listButton = (ImageButton) convertView.findViewById(R.id.imgBtnRowTaskList);
			holder.dateButton = (ImageButton) convertView.findViewById(R.id.imgBtnRowTaskDate);
			holder.alertButton = (ImageButton) convertView.findViewById(R.id.imgBtnRowTaskAlert);
			
			// set custom listener to the view
			holder.checkbox.setOnClickListener(this);
			// One adapter instance listens on every row, so onClick can tell buttons apart only by
			// view id, not by row.
			holder.arrow.setOnClickListener(this);
			holder.deleteButton.setOnClickListener(this);
			holder.listButton.setOnClickListener(this);
			holder.dateButton.setOnClickListener(this);
			holder.alertButton.setOnClickListener(this);
						
			convertView.setTag(holder);
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}

		// Header rows hide the swipeable task row and show only the two header texts.
		if(item.isReadOnly())
		{
			holder.header.setVisibility(View.VISIBLE);

			holder.rowSwipe.setVisibility(View.GONE);

			// The name must contain '|': text before it is the first part, text after it the
			// second with every '|' removed, so 'A|B' gives 'A' and 'B' and 'A|B|C' gives 'A' and
			// 'BC'. With no '|', indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			int colonPos = item.getName().indexOf("|");
			String day = item.getName().substring(0, colonPos);
			String date = item.getName().substring(colonPos, item.getName().length());
			date = date.replace("|", "");

			holder.headerFirstPart.setText(day);
			holder.headerSecondPart.setText(date);

			// The sign of getOrder picks one of three colors for zero, negative and positive; the
			// due date and alert below use the same three-way split.
			final int alarmOffset = item.getOrder();
			if (alarmOffset == 0) {
				holder.headerFirstPart.setTextColor(Color.parseColor("#00aeef"));
				holder.headerSecondPart.setTextColor(Color.parseColor("#00aeef"));
			} else if (alarmOffset < 0) {
				holder.headerFirstPart.setTextColor(Color.parseColor("#b94a48"));
				holder.headerSecondPart.setTextColor(Color.parseColor("#b94a48"));
			} else {
				holder.headerFirstPart.setTextColor(Color.parseColor("#a0a0a0"));
				holder.headerSecondPart.setTextColor(Color.parseColor("#a0a0a0"));
			}
		}
		else
		{
            // Indents 50 pixels per level, so level 2 gives a 100-pixel left margin; params are
            // rebuilt on each call so a recycled row drops the previous node's indent.
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            par.leftMargin = item.getLevel() * 50;
            holder.row.setLayoutParams(par);

            // Clears a placeholder background that a recycled row may still carry.
            holder.row.setBackgroundColor(Color.TRANSPARENT);

			holder.rowSwipe.setBackgroundColor(Color.WHITE);
			holder.rowSwipe.setVisibility(View.VISIBLE);

			holder.header.setVisibility(View.GONE);

			// Priority 0 marks a blank row: its text is emptied and its icons and badges hidden.
			if(item.getPriority() == 0)
			{
                holder.checkbox.setImageResource(0);
                holder.arrow.setImageResource(0);

				holder.taskName.setText("");
				holder.taskName.setTextColor(Color.BLACK);

				holder.listName.setText("");

				holder.childrenCount.setVisibility(View.GONE);
				holder.sharedListIcon.setVisibility(View.GONE);

				holder.dueDate.setVisibility(View.GONE);

				holder.alert.setVisibility(View.GONE);

				holder.smallAlert.setVisibility(View.GONE);
				holder.smallNote.setVisibility(View.GONE);
				holder.smallRepeat.setVisibility(View.GONE);
				holder.smallLocation.setVisibility(View.GONE);
				holder.smallLink.setVisibility(View.GONE);

				// A locked blank row gets 20 extra pixels of indent (level 1 gives 70) and the
				// placeholder drawable.
				if(item.isLocked())
				{
                    par.leftMargin = item.getLevel() * 50 + 20;
                    holder.row.setLayoutParams(par);

                    holder.row.setBackgroundResource(R.drawable.list_item_placeholder);
				}
			}
			else
			{
				// Copied onto the holder, which is the row view's tag.
				holder.priority = item.getPriority();
				holder.expanded = item.isExpanded();
				holder.enabled = item.isEnabled();

				//Task List name field managing
				if(this.fragment instanceof DatesContentFragment){
					//only if task is enabled - set visibility
					if (holder.enabled)
					{
						holder.sharedListIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.sharedListIcon.setVisibility(View.GONE);
					}

					holder.listName.setVisibility(View.VISIBLE);

					holder.listName.setText(item.getDescription());
				}
				else
				{
					holder.listName.setVisibility(View.GONE);

					holder.sharedListIcon.setVisibility(View.GONE);
				}

				//Children Count field managing
				if(this.fragment instanceof DatesContentFragment && item.getRank() > 0)
				{
					holder.childrenCount.setVisibility(View.VISIBLE);
					holder.childrenCount.setText(String.valueOf(item.getRank()));
				}
				else
				{
					holder.childrenCount.setVisibility(View.GONE);
				}
				
				//Due Date field managing
				if(item.isPinned() && !(this.fragment instanceof DatesContentFragment))
				{
					holder.dueDate.setVisibility(View.VISIBLE);
					holder.dueDate.setText(item.getCode());

					if(item.isExpanded())
					{
						// OR-ing in and masking out the strike flag keeps the other paint flags;
						// both branches are needed because a recycled TextView may still have the
						// flag set.
						holder.dueDate.setPaintFlags(holder.dueDate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.dueDate.setTextColor(Color.parseColor("#a0a0a0"));
					}
					else
					{
						holder.dueDate.setPaintFlags(holder.dueDate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

						final int dateOffset = item.getOrder();
						if (dateOffset == 0) {
							holder.dueDate.setTextColor(Color.parseColor("#00aeef"));
						} else if (dateOffset < 0) {
							holder.dueDate.setTextColor(Color.parseColor("#b94a48"));
						} else {
							holder.dueDate.setTextColor(Color.parseColor("#a0a0a0"));
						}
					}
				}
				else
				{
					holder.dueDate.setVisibility(View.GONE);
				}
				
				//Alert field managing
				if(item.isChecked())
				{
					holder.smallAlert.setVisibility(View.VISIBLE);
					holder.alert.setVisibility(View.VISIBLE);
					holder.alert.setText(item.getPath());

					if(item.isExpanded())
					{
						holder.alert.setPaintFlags(holder.alert.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.alert.setTextColor(Color.parseColor("#a0a0a0"));
						holder.smallAlert.setImageResource(R.drawable.ic_small_alarm);
					}
					else
					{
						holder.alert.setPaintFlags(holder.alert.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

						final int alarmOffset = item.getOffset();

						if (alarmOffset == 0) {
							holder.alert.setTextColor(Color.parseColor("#00aeef"));
							holder.smallAlert.setImageResource(R.drawable.ic_small_alarm_today);
						} else if (alarmOffset < 0) {
							holder.alert.setTextColor(Color.parseColor("#b94a48"));
							holder.smallAlert.setImageResource(R.drawable.ic_small_alarm_overdue);
						} else {
							holder.alert.setTextColor(Color.parseColor("#a0a0a0"));
							holder.smallAlert.setImageResource(R.drawable.ic_small_alarm);
						}
					}
				}
				else
				{
					holder.alert.setVisibility(View.GONE);
					holder.smallAlert.setVisibility(View.GONE);
				}

				//Task Description/Note managing
				if(item.isArchived()){
					holder.smallNote.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.smallNote.setVisibility(View.GONE);
				}

				//Repeat/Recurrence managing
				if(item.isDeleted()){
					holder.smallRepeat.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.smallRepeat.setVisibility(View.GONE);
				}

				//Location managing
				if(item.isStarred()){
					holder.smallLocation.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.smallLocation.setVisibility(View.GONE);
				}

				//Link/URL managing
				if(item.isFavorite()){
					holder.smallLink.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.smallLink.setVisibility(View.GONE);
				}

				//checkbox managing
				if (item.isExpanded())
				{
					holder.checkbox.setImageResource(R.drawable.ic_checkbox_checked);
				}
				else
				{
					holder.checkbox.setImageResource(R.drawable.ic_checkbox);
				}

				// The arrow shows outside a DatesContentFragment when isSelected; isVisible picks
				// the show or hide image.
				if(item.isSelected() && !(this.fragment instanceof DatesContentFragment))
				{
                    holder.arrow.setVisibility(View.VISIBLE);
					if (item.isVisible())
					{
						holder.arrow.setImageResource(R.drawable.ic_show);
					}
					else
					{
						holder.arrow.setImageResource(R.drawable.ic_hide);
					}
				}
				else
				{
                    holder.arrow.setVisibility(View.GONE);
				}
				
				//Task Name field managing
				String rowTaskName = item.getName();

				// A null name empties the text; color and paint flags then stay as the recycled
				// view had them.
				if (rowTaskName != null)  {
					if (item.isExpanded())
					{
						holder.taskName.setText(rowTaskName);
						holder.taskName.setTextColor(Color.parseColor("#a0a0a0"));
						holder.taskName.setPaintFlags(holder.alert.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					else
					{
						holder.taskName.setText(rowTaskName);
						holder.taskName.setTextColor(Color.parseColor("#3f3f3f"));
						holder.taskName.setPaintFlags(holder.alert.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}
				}
				else
				{
					holder.taskName.setText("");
				}				
			}
		}	
		
		return convertView;
	}

	@Override
	public void onDragMove(int fromPosition, int toPosition) {
		// Removes first and then inserts, so toPosition indexes the shortened list: [A,B,C] moved
		// from 0 to 2 gives [B,C,A]. Only the backing list changes here.
		TreeNode item = items.get(fromPosition);
		
		items.remove(fromPosition);
		items.add(toPosition, item);
	}

	@Override
	public void onClick(View v) {
		// Throws ClassCastException if the fragment does not implement TaskRowListener; ids other
		// than the six buttons are ignored.
		TaskRowListener listener = (TaskRowListener)this.fragment;
		switch (v.getId()) {
		case R.id.imgBtnCheckbox:
			listener.onCheckboxClick(v);
			break;
		case R.id.imgBtnArrow:
			listener.onArrowClick(v);
			break;
		case R.id.imgBtnRowTaskDelete:
			listener.onDeleteClick(v);
			break;
		case R.id.imgBtnRowTaskList:
			listener.onListClick(v);
			break;
		case R.id.imgBtnRowTaskDate:
			listener.onDateClick(v);
			break;
		case R.id.imgBtnRowTaskAlert:
			listener.onAlertClick(v);
			break;
		}
	}
}
