/*
 * Lists every TaskRepeatType constant, in declaration order, for a chooser. Positions double as
 * item ids, and indexOf maps a type back to its position.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.enumerator.TaskRepeatType;

public class TaskRepeatAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	TaskRepeatType[] repeatTypes;


	public TaskRepeatAdapter(Context aContext) {
		this.context = aContext;
		inflater = LayoutInflater.from(context);
		this.repeatTypes = TaskRepeatType.values();
	}


	@Override
	public Object getItem(int position) {
		return repeatTypes[position];
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * A linear scan that returns the first matching position, or -1 when the entry is null or
	 * absent.
	 */
	public int indexOf(TaskRepeatType entry) {
		int index = -1;
		for (int i = 0; i < repeatTypes.length; i++) {
			if (repeatTypes[i] == entry) {
				index = i;

				break;
			}
		}
		return index;
	}


	@Override
	public int getCount() {
		return repeatTypes.length;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskRepeatType rec = (TaskRepeatType) getItem(position);
		// A new row is inflated on each call, and the passed-in convertView is never reused.
		convertView = inflater.inflate(R.layout.row_task_list_dialog, parent, false);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtRowTaskListName);
		// The label comes from the type itself, which needs the context to resolve it.
		txtName.setText(rec.getTitle(context));

		return convertView;
	}
}
