/*
 * Click listener that dismisses the DateTimePickerDialog it was built with, whichever view was
 * clicked.
 */
package com.fendeno;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final DateTimePickerDialog host;
	ButtonClickListener(DateTimePickerDialog host) {
		this.host = host;
	}
	 
	@Override
	public void onClick(View v) {
		host.dismiss();
	}
}
