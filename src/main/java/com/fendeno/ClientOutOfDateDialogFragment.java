package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that the server no longer accepts this version of the app.
 */
public class ClientOutOfDateDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		setTitleResId(R.string.attention);
		setMessageResId(R.string.message_client_out_of_date);
		setPositiveButton(R.string.done, this);
		return dlg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
