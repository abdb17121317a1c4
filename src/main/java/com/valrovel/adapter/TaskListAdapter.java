/*
 * Shows ContentMenuItem lists with one layout for both the closed view and the drop-down. Each
 * item's label and order number go into two text views through a cached ButtonViewHolder.
 * findPositionById maps an order number back to a position.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.items.ButtonViewHolder;
import com.valrovel.items.ContentMenuItem;

import java.util.List;

public class TaskListAdapter<T> extends ArrayAdapter {

	//Inflater
	private LayoutInflater inflater;
	
	//Menu
    private List<ContentMenuItem> lists;
    private int itemLayout;
    
    //Constructor
	public TaskListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		// The list handed to super is also kept here, cast to ContentMenuItem, and getCount and
		// getList read it directly.
		lists = (List<ContentMenuItem>) objects;
		inflater = LayoutInflater.from(context);
		itemLayout = textViewResourceId;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return getList(position);
	}

	public ContentMenuItem getList(int i) {
		return lists.get(i);
	}
	
	public int findPositionById(int id) {
		// Linear search on getOrder(): it returns the first matching position, or -1 when nothing
		// matches, including on an empty list.
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).getOrder() == id) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ContentMenuItem list = (ContentMenuItem) getList(position);
		ButtonViewHolder holder;
			
		if (view == null) {
			// itemLayout must contain txtRowTaskListId and txtRowTaskListName, since both getView
			// and getDropDownView look them up.
			view = inflater.inflate(itemLayout, parent, false);
			
			holder = new ButtonViewHolder();
			holder.listId = (TextView) view.findViewById(R.id.txtRowTaskListId);
			holder.listName = (TextView) view.findViewById(R.id.txtRowTaskListName);
			view.setTag(holder);
		}
		else {
			holder = (ButtonViewHolder) view.getTag();
		}
		//set task list name
		holder.listName.setText(list.getLabel());
		holder.listId.setText(String.valueOf(list.getOrder()));
		return view;
	}
	
	@Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
		ContentMenuItem list = (ContentMenuItem) getList(position);
		ButtonViewHolder holder;
			
		if (view == null) {
			view = inflater.inflate(itemLayout, parent, false);
			holder = new ButtonViewHolder();
			holder.listId = (TextView) view.findViewById(R.id.txtRowTaskListId);
			holder.listName = (TextView) view.findViewById(R.id.txtRowTaskListName);
			view.setTag(holder);
		}
		else {
			holder = (ButtonViewHolder) view.getTag();
		}
		// Unlike getView, the drop-down skips filling the row when the item is null.
		if (list != null) {
			holder.listName.setText(list.getLabel());
			holder.listId.setText(String.valueOf(list.getOrder()));
		}
		return view;
	}
}
