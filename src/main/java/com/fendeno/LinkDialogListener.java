package com.fendeno;

/**
 * Receives the link entered in LinkDialogFragment.
 */
public interface LinkDialogListener {
	void setLink(String link);
}
