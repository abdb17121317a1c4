/*
 * Shows ContentMenuItem lists with a task count and an optional edit button, reading items through
 * ArrayAdapter's own storage. Each row's holder records the item's visible, enabled and checkable
 * flags. The edit button is clickable only for items that are both visible and checkable. Its
 * clicks are routed through this adapter's onClick to the EditListener set with setEditListener.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.items.ButtonViewHolder;
import com.valrovel.items.ContentMenuItem;

import java.util.List;

public class TaskListEditAdapter<T> extends ArrayAdapter implements View.OnClickListener {

	//Listener
	private EditListener listener;
	
	//Inflater
	private LayoutInflater inflater;
	
	//Menu
    private int itemLayout;
    
    //Constructor
	public TaskListEditAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		itemLayout = textViewResourceId;
	}
	
	//Set listener
	public void setEditListener(EditListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Object getItem(int position) {
		return getList(position);
	}

	public ContentMenuItem getList(int position) {
    	ContentMenuItem item = null;
    	// Any exception from the lookup, such as an out-of-range position or an item that is not a
    	// ContentMenuItem, is swallowed and reported as null.
    	try {
    		item = (ContentMenuItem) super.getItem(position);
    	}
    	catch (Exception e) {
    	}
		return item;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ContentMenuItem list = (ContentMenuItem) getList(position);
		ButtonViewHolder holder;
			
		if (view == null) {
			view = inflater.inflate(itemLayout, parent, false);
			holder = new ButtonViewHolder();
			holder.listId = (TextView) view.findViewById(R.id.txtRowTaskListId);
			holder.listName = (TextView) view.findViewById(R.id.txtRowTaskListName);
			holder.taskCount = (TextView) view.findViewById(R.id.txtRowTaskCount);
			holder.editButton = (ImageButton) view.findViewById(R.id.btnRowTaskListEdit);
			view.setTag(holder);
		}
		else {
			holder = (ButtonViewHolder) view.getTag();
		}
		
		// With a null item, the view is returned without its fields being set.
		if (list != null) {
			//set task list name
			holder.listName.setText(list.getLabel());
			holder.listId.setText(String.valueOf(list.getOrder()));
			holder.visible = list.isVisible();
			holder.enabled = list.isEnabled();
			holder.checkable = list.isCheckable();
			// Lists other than the inbox can be dragged; only the owner's can be renamed.
			holder.selected = holder.visible;
			// selected copies visible and highlighted is the inverse of checkable; the edit button
			// below tests visible and checkable directly.
			holder.highlighted = !holder.checkable;
			
			//set task list count
			if (list.getIconRes() > 0) {
				// getIconRes() is shown as the count only when positive; zero or negative clears
				// the text and hides the view.
				holder.taskCount.setText(String.valueOf(list.getIconRes()));
				holder.taskCount.setVisibility(View.VISIBLE);
			}
			else {
				holder.taskCount.setText(null);
				holder.taskCount.setVisibility(View.GONE);
			}
			
			//btn edit
			if (holder.editButton != null) {
				if (holder.visible && holder.checkable) {
					holder.editButton.setVisibility(View.VISIBLE);
					holder.editButton.setOnClickListener(this);
				}
				else {
					// Unlike GONE, INVISIBLE still takes up layout space; clearing the listener
					// stops a recycled button from forwarding clicks.
					holder.editButton.setVisibility(View.INVISIBLE);
					holder.editButton.setOnClickListener(null);
				}
			}
		}
		return view;
	}

	//on edit button click
	@Override
	public void onClick(View v) {
		// Clicks before setEditListener is called are dropped; the listener receives the edit
		// ImageButton itself.
		if (listener != null) {
	        switch (v.getId()) {
		        case R.id.btnRowTaskListEdit:
		        	listener.onEditClick(v);
		        break;
	        }
		}
	}
}
