package com.fendeno;

/**
 * Receives the choice made in LinkOptionsDialogFragment: editLink opens the link, openLink edits
 * it.
 */
public interface LinkOptionsListener {
	void editLink(String link);

	void openLink(String link);
}
