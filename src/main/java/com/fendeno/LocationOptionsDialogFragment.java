package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valrovel.enumerator.LocationNotificationType;

/**
 * Shows a task's place and its notification type with Edit, Clear and Cancel. The choice goes to
 * the target fragment, which must implement LocationOptionsListener.
 */
public class LocationOptionsDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {
	private String locationText;
	private String notificationType;

	public void setLocationText(String locationText) {
		this.locationText = locationText;
	}

	/**
	 * Takes the key of a LocationNotificationType.
	 */
	public void setNotificationType(String notificationType) {
		this.notificationType = notificationType;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		LocationNotificationType type = LocationNotificationType.fromKey(notificationType);
		setTitleResId(R.string.location);
		setMessageText(type != null ? type.getLabel(getActivity()) + ": " + locationText : locationText);
		setPositiveButton(R.string.edit, this);
		setNeutralButton(R.string.clear, this);
		setNegativeButton(R.string.cancel, this);
		return dlg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LocationOptionsListener listener = (LocationOptionsListener) getTargetFragment();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.onEdit();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			listener.onClear();
		}
	}
}
