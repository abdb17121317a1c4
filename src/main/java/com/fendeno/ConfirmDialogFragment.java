/*
 * A confirmation dialog with a fixed title, message and Done/Cancel buttons. Cancel calls the
 * callback's onFinished. Done calls onSelected with the stored messageId. If no callback was set,
 * the callback falls back to the target fragment.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends CustomDialogFragment implements DialogInterface.OnClickListener {

	private Integer messageId;


	private ResultListener callback;


	public void setMessageId(final Integer messageId) {
		this.messageId = messageId;
	}


	/**
	 * This writes the same field as setMessageId, so whichever of the two is called last sets the
	 * value.
	 */
	public void setDefaultMessageId(final Integer defaultMessageId) {
		this.messageId = defaultMessageId;
	}


	public void setCallback(final ResultListener callback) {
		this.callback = callback;
	}


	/**
	 * Caches the target fragment on first use. The target must implement ResultListener, or the
	 * cast fails.
	 */
	private ResultListener updateTitle() {
		if (callback == null) {
			callback = (ResultListener) getTargetFragment();
		}

		return callback;
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		setRetainInstance(true);

		Dialog d = super.onCreateDialog(savedInstanceState);

		setTitleResId(R.string.attention);
		// These fixed resources are applied on each dialog creation, regardless of messageId.
		setMessageResId(R.string.message_completing_tasks);
		setPositiveButton(R.string.done, this);
		setNegativeButton(R.string.cancel, this);

		return d;
	}


	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == Dialog.BUTTON_NEGATIVE) {
			updateTitle().onFinished();
		} else if (which == Dialog.BUTTON_POSITIVE) {
			updateTitle().onSelected(messageId);
		}
	}
}
