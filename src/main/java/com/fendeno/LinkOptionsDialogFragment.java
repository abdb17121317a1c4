package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a task's link with Open, Edit and Cancel. The choice goes to the target fragment, which
 * must implement LinkOptionsListener: Open calls editLink, Edit calls openLink.
 */
public class LinkOptionsDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {
	private String link;

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		setTitleResId(R.string.link);
		setMessageText(link);
		setPositiveButton(R.string.open, this);
		setNeutralButton(R.string.edit, this);
		setNegativeButton(R.string.cancel, this);
		return dlg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LinkOptionsListener listener = (LinkOptionsListener) getTargetFragment();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.editLink(link);
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			listener.openLink(link);
		}
	}
}
