package com.fendeno;

/**
 * Receives the choice made in LocationOptionsDialogFragment.
 */
public interface LocationOptionsListener {
	void onEdit();

	void onClear();
}
