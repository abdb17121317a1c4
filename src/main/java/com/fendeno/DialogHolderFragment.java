package com.fendeno;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a ready-made Dialog as a fragment. A fragment that the system recreates has no dialog,
 * so it shows none.
 */
public class DialogHolderFragment extends DialogFragment {

	private Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (dialog == null) setShowsDialog(false);
		return dialog;
	}
}
