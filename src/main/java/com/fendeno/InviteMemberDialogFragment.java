/*
 * Collects an e-mail address for a new list member. The address is trimmed and passed to the
 * listener given by setListener, which must be set before Done is pressed. Cancel passes nothing.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Asks for the e-mail address of a new list member; Done hands it to the listener, which checks
 * it.
 */
public class InviteMemberDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Held only in memory, not in the saved state; the retained instance keeps it across
	 * configuration changes.
	 */
	private InviteMemberListener listener;
	private EditText emailText;

	public void setListener(InviteMemberListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retaining keeps both the listener and the field reference across rotation.
		setRetainInstance(true);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		setPositiveButton(R.string.done, this);
		setNegativeButton(R.string.cancel, this);
		setCustomLayoutResId(R.layout.fragment_dialog_invite_member);
		setTitleResId(R.string.invite_member);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		emailText = (EditText) v.findViewById(R.id.txt_invite_email);
		return v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.inviteMember(emailText.getText().toString().trim());
		}
	}
}
