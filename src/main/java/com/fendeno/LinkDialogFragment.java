/*
 * Lets the user enter or edit a task's link. The link set through setLink prefills the field when
 * the view is built. Done sends the text to the target fragment. Cancel sends nothing.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

/**
 * Enters or edits a task's link. Done reports it to the target fragment, which must implement
 * LinkDialogListener; an empty field is reported as null.
 */
public class LinkDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Prefilled value; it must be set before onCreateView runs. A null link leaves the field
	 * empty.
	 */
	private String link;
	private EditText linkText;

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retained, so link and linkText survive a configuration change.
		setRetainInstance(true);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Shows the keyboard at once and resizes the window so the field stays visible above it.
		dlg.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE|LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setPositiveButton(R.string.done, this);
		setNegativeButton(R.string.cancel, this);
		setCustomLayoutResId(R.layout.fragment_dialog_link);
		setTitleResId(R.string.link);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		linkText = (EditText) v.findViewById(R.id.txt_edit_link);
		linkText.setText(link);
		// Puts the cursor at the end of the existing link so typing appends to it.
		linkText.setSelection(linkText.length());
		return v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The target fragment must implement LinkDialogListener; otherwise the cast throws
			// ClassCastException.
			LinkDialogListener listener = (LinkDialogListener) getTargetFragment();
			// A field of length 0 becomes null, so the listener can tell "no link" apart from a
			// link.
			listener.setLink(linkText.length() > 0 ? linkText.getText().toString() : null);
		}
	}
}
