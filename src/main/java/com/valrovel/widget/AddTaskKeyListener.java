/*
 * Consumes the Enter key release on a view by calling the owning add-task activity's Add method;
 * all other key events pass through.
 */
package com.valrovel.widget;

import android.view.KeyEvent;
import android.view.View;

class AddTaskKeyListener implements View.OnKeyListener {

	final WidgetAddTaskActivity activity;
	
	AddTaskKeyListener(WidgetAddTaskActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Add the task when the "enter" key is released
        if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
            (event.getAction() == KeyEvent.ACTION_UP)) {
        		activity.Add();
        		
          // Only the release is consumed; the Enter key-down and all other keys return false, so
          // the view still handles them.
          return true;
        }
        return false;
	}
}
