package com.fendeno;

/**
 * Receives the due date chosen in DueDatePickerDialog, null when cleared.
 */
public interface TaskDateListener {
	void onDueDateSelected(Long value);
}
