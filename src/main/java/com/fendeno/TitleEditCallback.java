/*
 * Receives the title entered in TitleEditDialog; the Done button reports an empty field as null.
 */
package com.fendeno;

public interface TitleEditCallback {
	void onTitleEntered(String value);
}
