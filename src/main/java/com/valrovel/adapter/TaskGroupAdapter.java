/*
 * Feeds an expandable list from a list of group titles and a map from each title to its
 * ContentMenuItem children. Group rows come from groupLayout and show the title in bold. Child
 * rows come from childLayout and show an item's label and order number through a ButtonViewHolder
 * cached in the view tag. Ids are plain positions, and hasStableIds returns false.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.items.ButtonViewHolder;
import com.valrovel.items.ContentMenuItem;

import java.util.HashMap;
import java.util.List;

public class TaskGroupAdapter extends BaseExpandableListAdapter {
 
    private Context context;
    private List<String> groups; // header titles
    private int groupLayout;
    private int childLayout;
    private LayoutInflater inflater;
 
    // child items by header title
    private HashMap<String, List<ContentMenuItem>> childrenByGroup;
 
    public TaskGroupAdapter(Context context, int groupLayout, int childLayout,
    		List<String> groups, HashMap<String, List<ContentMenuItem>> children) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
        this.groups = groups;
        // getChild and getChildrenCount fetch child lists by title, so every title in groups needs
        // a key in this map.
        this.childrenByGroup = children;
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
    	// The lookup goes position to title to list: with groups ["Work", "Home"] and "Home"
    	// mapped to [a, b], getChild(1, 1) returns b.
    	String key = this.groups.get(groupPosition);
    	List<ContentMenuItem> children = this.childrenByGroup.get(key);
    	ContentMenuItem child = children.get(childPosititon);
    	return child;
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so children of different groups share ids.
        return childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View view, ViewGroup parent) {
        
    	final ContentMenuItem child = (ContentMenuItem) getChild(groupPosition, childPosition);
    	ButtonViewHolder holder;
 
        if (view == null) {
        	view = inflater.inflate(childLayout, parent, false);
        	holder = new ButtonViewHolder();
        	holder.listId = (TextView) view.findViewById(R.id.txtRowTaskListId);
        	holder.listName = (TextView) view.findViewById(R.id.txtRowTaskListName);
        	view.setTag(holder);
        }
        else {
        	holder = (ButtonViewHolder) view.getTag();
        }
        //set task list name
        holder.listName.setText(child.getLabel());
        // getOrder() is shown as the id text; childLayout must contain both txtRowTaskListId and
        // txtRowTaskListName.
        holder.listId.setText(String.valueOf(child.getOrder()));
        
        return view;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return this.groups.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
            ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // New group views are inflated without a parent through the context's inflater
            // service; recycled ones only get their header text and bold typeface set again.
            view = infalInflater.inflate(groupLayout, null);
        }
 
        TextView lblListHeader = (TextView) view
                .findViewById(R.id.lbl_list_header);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
 
        return view;
    }
 
    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the lists change, so they are reported as not
        // stable.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
