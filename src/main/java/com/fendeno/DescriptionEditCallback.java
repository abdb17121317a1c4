package com.fendeno;

/**
 * Receives the edited description; value is null when Done is pressed on an empty field.
 */
public interface DescriptionEditCallback {
	void onDescriptionEntered(String value);
}
