/*
 * Lets the user edit a task's description in a custom-layout dialog. The text set through
 * setDescription fills the field when the view is created. Done sends the field's text to the
 * target fragment. Cancel sends nothing.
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
 * Edits a task's description. The result goes to the target fragment, which must implement
 * DescriptionEditCallback.
 */
public class DescriptionEditDialog extends CustomDialogFragment implements DialogInterface.OnClickListener {
	/**
	 * Starting text; it must be set before the view is created, because onCreateView copies it
	 * into the field.
	 */
	private String description;
	private EditText descriptionText;

	public void setDescription(String value) {
		this.description = value;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The instance is retained, so description and descriptionText survive a configuration
		// change instead of being lost.
		setRetainInstance(true);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Opens the keyboard with the dialog and resizes the window so the field stays above it.
		dlg.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE|LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setPositiveButton(R.string.done, this);
		setNegativeButton(R.string.cancel, this);
		setCustomLayoutResId(R.layout.fragment_dialog_description);
		setTitleResId(R.string.description);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		descriptionText = (EditText) v.findViewById(R.id.txt_edit_description);
		descriptionText.setText(description);
		// Puts the cursor after the existing text. For example, a description of 12 characters
		// gets selection 12.
		descriptionText.setSelection(descriptionText.length());
		return v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only Done reports back. An empty field is reported as null.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The target fragment must implement DescriptionEditCallback; otherwise this cast
			// throws ClassCastException.
			DescriptionEditCallback callback = (DescriptionEditCallback) getTargetFragment();
			if (descriptionText.length() > 0) {
				callback.onDescriptionEntered(descriptionText.getText().toString());
			} else {
				callback.onDescriptionEntered(null);
			}
		}
	}
}
