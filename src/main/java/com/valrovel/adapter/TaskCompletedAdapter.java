/*
 * Builds list rows from a list of Settings entries, drawing each entry as either a group header or
 * a task row inside the same TaskCompletedRowView layout. getView inflates a row once and caches
 * its child views in a PanelViewHolder stored as the row tag. On every call it rewrites
 * visibility, text, colors and strike-through, so recycled rows carry nothing over from the entry
 * they showed before. Checkbox clicks on task rows come back to this adapter's onClick and are
 * handed on to the TaskCheckboxListener given to the constructor.
 */
package com.valrovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendeno.R;
import com.valrovel.view.TaskCompletedRowView;
import com.valrovel.items.PanelViewHolder;
import com.valrovel.items.Settings;

import java.util.List;

public class TaskCompletedAdapter extends BaseAdapter implements View.OnClickListener {
	
	//Inflater
	private LayoutInflater inflater;
	
	//Listener
	private TaskCheckboxListener listener;
	
	//Tasks
	private List<Settings> items;
	
	//Constructor
	public TaskCompletedAdapter (Context context, TaskCheckboxListener listener, List<Settings> items) {
		// The list is kept by reference, so after the caller changes it, notifyDataSetChanged is
		// needed before the list view redraws.
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from getPageSize(), the same value getView stores in holder.taskId for task
		// rows.
		return items.get(position).getPageSize();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Settings s = (Settings) getItem(position);
		PanelViewHolder holder;
		// The cast assumes any recycled view was inflated by this adapter from row_task_completed;
		// a null view means a new row is inflated and its holder built.
		TaskCompletedRowView row = (TaskCompletedRowView) view;
		
		//create the view holder for a new row
		if (row == null) {
			row = (TaskCompletedRowView) inflater.inflate(R.layout.row_task_completed, parent, false);
			holder = new PanelViewHolder();
			
			//task group
			holder.header = (LinearLayout) row.findViewById(R.id.llHeader);
			holder.headerFirstPart = (TextView) row.findViewById(R.id.txtHeaderFirstPart);
			holder.headerSecondPart = (TextView) row.findViewById(R.id.txtHeaderSecPart);
			
			//task
			holder.rowSwipe = (LinearLayout) row.findViewById(R.id.llTaskRowSwipe);
			holder.taskRow = (LinearLayout) row.findViewById(R.id.llTaskRow);
			holder.taskRowLayout = (RelativeLayout) row.findViewById(R.id.rlTaskRowLayout);
			holder.checkbox = (ImageButton) row.findViewById(R.id.imgBtnCheckbox);
			holder.taskName = (TextView) row.findViewById(R.id.txtRowTaskName);
			holder.dueDate = (TextView) row.findViewById(R.id.txtRowTaskDueDate);
			holder.alertText = (TextView) row.findViewById(R.id.txtRowTaskAlert);
			
			//task small icon
			holder.alertIcon = (ImageView) row.findViewById(R.id.imgRowTaskSmallAlert);
			
			//task small icon level 2
			holder.noteIcon = (ImageView) row.findViewById(R.id.imgRowTaskSmallNote);
			holder.repeatIcon = (ImageView) row.findViewById(R.id.imgRowTaskSmallRepeat);
			holder.locationIcon = (ImageView) row.findViewById(R.id.imgRowTaskSmallLocation);
			holder.linkIcon = (ImageView) row.findViewById(R.id.imgRowTaskSmallLink);
			
			//set checkbox click listener
			holder.checkbox.setOnClickListener(this);
			
			//store view holder
			row.setTag(holder);
		}
		else {
			// A reused row already carries its holder and the checkbox click listener set when it
			// was inflated.
			holder = (PanelViewHolder) row.getTag();
		}
		
		//task group
		if (s.isNotifications()) {
			// Header rows hide the task area and show the header; both are set on every call
			// because a recycled row may last have been a task row.
			row.setSeparator(true);
			
			holder.header.setVisibility(View.VISIBLE);
			holder.rowSwipe.setVisibility(View.GONE);
			
			//split group by "|" delimeter and make different style
			int index = s.getApiKey().indexOf("|");
			// getApiKey() must contain "|" because its index bounds both substrings; for
			// "Today|Mon 5" the first part is "Today", and the second part keeps the "|" until
			// replace strips it, giving "Mon 5" (replace also drops any further "|").
			String firstPart = s.getApiKey().substring(0, index);
			String secondPart = s.getApiKey().substring(index, s.getApiKey().length());
			secondPart = secondPart.replace("|", "");
			holder.headerFirstPart.setText(firstPart);
			holder.headerSecondPart.setText(secondPart);
			
			//select color in case of overdue and today tasks
			int val = s.getPageNumber();
			// The sign of getPageNumber() picks the header color: zero gives "#00aeef", negative
			// "#b94a48", positive "#a0a0a0".
			if (val == 0) {
				holder.headerFirstPart.setTextColor(Color.parseColor("#00aeef"));
				holder.headerSecondPart.setTextColor(Color.parseColor("#00aeef"));
			}
			else if (val < 0) {
				holder.headerFirstPart.setTextColor(Color.parseColor("#b94a48"));
				holder.headerSecondPart.setTextColor(Color.parseColor("#b94a48"));
			}
			else {
				holder.headerFirstPart.setTextColor(Color.parseColor("#a0a0a0"));
				holder.headerSecondPart.setTextColor(Color.parseColor("#a0a0a0"));
			}
		}
		//task
		else {
			// Task rows hide the header and show the swipe area again, undoing whatever a header
			// row left on this recycled view.
			row.setSeparator(false);
			
			//clear background
			holder.taskRow.setBackgroundColor(Color.TRANSPARENT);
			
			//fill task data
			holder.rowSwipe.setVisibility(View.VISIBLE);
			holder.rowSwipe.setBackgroundColor(Color.WHITE);
			holder.rowSwipe.setVisibility(View.VISIBLE);
			holder.header.setVisibility(View.GONE);
			
			//set task id
			holder.taskId = s.getPageSize();
			
			//set task due date
			if (s.isVibrate()) {
				// getUserName() is shown as the due date only when isVibrate() is true; otherwise
				// the view is hidden.
				holder.dueDate.setVisibility(View.VISIBLE);
				holder.dueDate.setText(s.getUserName());
				
				if (s.isDarkMode()) {
					// Strike-through is added here and removed in the else branch because a
					// recycled TextView keeps its paint flags from the previous entry.
					holder.dueDate.setPaintFlags(holder.dueDate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.dueDate.setTextColor(Color.parseColor("#a0a0a0"));
				}
				else {
					holder.dueDate.setPaintFlags(holder.dueDate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					
					//select color in case of overdue and today tasks
					int val = s.getRetryCount();
					// Same sign rule as the header, applied to getRetryCount(): 0 gives "#00aeef",
					// negative "#b94a48", positive "#a0a0a0".
					if (val == 0) {
						holder.dueDate.setTextColor(Color.parseColor("#00aeef"));
					}
					else if (val < 0) {
						holder.dueDate.setTextColor(Color.parseColor("#b94a48"));
					}
					else {
						holder.dueDate.setTextColor(Color.parseColor("#a0a0a0"));
					}
				}
			}
			else {
				holder.dueDate.setVisibility(View.GONE);
			}
			
			//set task alert
			if (s.isSound()) {
				// isSound() shows the alert text and icon together, with getLocale() as the text.
				holder.alertText.setVisibility(View.VISIBLE);
				holder.alertIcon.setVisibility(View.VISIBLE);
				holder.alertText.setText(s.getLocale());
				
				if (s.isDarkMode()) {
					holder.alertText.setPaintFlags(holder.alertText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.alertText.setTextColor(Color.parseColor("#a0a0a0"));
					holder.alertIcon.setImageResource(R.drawable.ic_small_alarm);
				}
				else {
					holder.alertText.setPaintFlags(holder.alertText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					
					//select color and image icon in case of overdue and today tasks
					int val = s.getMaxRetries();
					// The sign of getMaxRetries() picks both color and icon: 0 uses
					// ic_small_alarm_today, negative uses ic_small_alarm_overdue, and positive
					// uses the plain ic_small_alarm that isDarkMode entries also get.
					if (val == 0) {
						holder.alertText.setTextColor(Color.parseColor("#00aeef"));
						holder.alertIcon.setImageResource(R.drawable.ic_small_alarm_today);
					}
					else if (val < 0) {
						holder.alertText.setTextColor(Color.parseColor("#b94a48"));
						holder.alertIcon.setImageResource(R.drawable.ic_small_alarm_overdue);
					}
					else {
						holder.alertText.setTextColor(Color.parseColor("#a0a0a0"));
						holder.alertIcon.setImageResource(R.drawable.ic_small_alarm);
					}
				}
			}
			else {
				holder.alertText.setVisibility(View.GONE);
				holder.alertIcon.setVisibility(View.GONE);
			}
			
			//set small note
			if (s.isAutoSync()) {
				// Each of the four small icons follows one boolean and is set both shown and
				// hidden, so no icon survives from a recycled row.
				holder.noteIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.noteIcon.setVisibility(View.GONE);
			}
			
			//set small repeat
			if (s.isOfflineMode()) {
				holder.repeatIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.repeatIcon.setVisibility(View.GONE);
			}

			//set small location
			if (s.isCompactView()) {
				holder.locationIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.locationIcon.setVisibility(View.GONE);
			}
					
			//set small link
			if (s.isDebugLogging()) {
				holder.linkIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.linkIcon.setVisibility(View.GONE);
			}
			
			//set task name
			String text = s.getServerUrl() != null ? s.getServerUrl() : "";
			if (s.isDarkMode()) {
				// isDarkMode() selects the checked checkbox image, a gray name and strike-through;
				// otherwise the unchecked image and "#3f3f3f" text are used.
				holder.checkbox.setImageResource(R.drawable.ic_checkbox_checked);
				holder.taskName.setText(text);
				holder.taskName.setTextColor(Color.parseColor("#a0a0a0"));
				holder.taskName.setPaintFlags(holder.alertText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else {
				holder.checkbox.setImageResource(R.drawable.ic_checkbox);
				holder.taskName.setText(text);
				holder.taskName.setTextColor(Color.parseColor("#3f3f3f"));
				holder.taskName.setPaintFlags(holder.alertText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
		
		return row;
	}
	
	//on checkbox click
	@Override
	public void onClick(View v) {
        // The checkbox is the only view registered with this listener, and it is passed on
        // unchanged, so the listener receives the ImageButton rather than the row.
        switch (v.getId()) {
	        case R.id.imgBtnCheckbox:
	        	listener.onCheckboxClick(v);
	        break;
        }
	}
}
