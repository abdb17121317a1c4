/*
 * Cancels a DateTimePickerDialog by passing null to its callback before dismissing it, so
 * callbacks must handle a null result.
 */
package com.fendeno;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {

	final DateTimePickerDialog owner;

	DialogCancelListener(DateTimePickerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getCallback().onResult(null);
		owner.dismissSafely();
	}

}
