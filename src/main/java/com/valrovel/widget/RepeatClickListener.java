/*
 * On click, opens the repeat dialog preset to the activity's repeat type and registers the
 * activity as listener for the chosen value.
 */
package com.valrovel.widget;

import android.view.View;

import com.fendeno.TaskRepeatDialog;
import com.valrovel.enumerator.TaskRepeatType;

class RepeatClickListener implements View.OnClickListener {

	final WidgetAddTaskActivity activity;
	
	RepeatClickListener(WidgetAddTaskActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TaskRepeatDialog d = new TaskRepeatDialog();

		// A null type is shown as NONE in the dialog; the activity's field itself stays null.
		if (activity.repeatType == null){
			d.setRepeatType(TaskRepeatType.NONE);
		}else{
			d.setRepeatType(activity.repeatType);
		}

		d.setListener(activity);

		d.show(activity.getSupportFragmentManager(), "repeatDialogFragment");
	}

}
