/*
 * Shows an upgrade prompt on CustomDialogFragment, with buttons and message chosen by login state
 * and pro status. A caller sets the message resource through setMessageResId2 before showing it.
 * In formatted mode the resource's text is put into a state-specific template and bolded. In plain
 * mode the resource is shown as is. A positive click either fetches a key and opens the pro
 * account page, or returns to StartupActivity when no one is logged in. Other buttons close the
 * dialog with dismissSafely.
 */
package com.fendeno;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovel.helpers.AppEnvironment;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

public class BillingFeatureDialog extends CustomDialogFragment implements DialogInterface.OnClickListener {

	public static int MODE_FORMATTED = 0;

	public static int MODE_PLAIN = 1;


	private int mode;


	/**
	 * Both branches of onCreateView read this resource, so it must be set before the view is
	 * created.
	 */
	private int messageResId2; // string resource shown in the message


	@Inject
	private UserStore mUserRepository;


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		setRetainInstance(true);

		Dialog d = super.onCreateDialog(savedInstanceState);

		// Pro users see only Done. Others see a positive and a negative button, and the positive
		// label changes to sign in when logged out.
		if (AppEnvironment.isLoggedIn()) {
			if (mUserRepository.getUser().getIsPro()) {
				setNeutralButton(R.string.done, this);
			} else {
				setPositiveButton(R.string.billing_button_more, this);
				setNegativeButton(R.string.billing_button_later, this);
			}
		} else {
			setPositiveButton(R.string.billing_button_sign_in, this);
			setNegativeButton(R.string.billing_button_later, this);
		}

		setCustomLayoutResId(R.layout.fragment_dialog_billing);

		return d;
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.txt_title).setVisibility(View.GONE);

		if (mode == MODE_FORMATTED) {
			String message;

			if (AppEnvironment.isLoggedIn()) {
				if (mUserRepository.getUser().getIsPro()) {
					message = getString(R.string.billing_pro_message);
				} else {
					message = getString(R.string.billing_free_message);
				}
			} else {
				message = getString(R.string.billing_tryout_message);
			}

			TextView tvMessage = (TextView) view.findViewById(R.id.txt_limit_message);
			// There is no zero check here, unlike the empty-message branch of BillingDialog.
			String middle = getString(messageResId2);

			// highlight word
			int start = message.indexOf("%1$s");
			// Example: in "Try %1$s now", start is 4. With middle "Pro", end is 7, so the bold
			// span covers "Pro" after format replaces the placeholder.
			int end = start + middle.length();

			String s = String.format(message, middle);
			Spannable str = new SpannableString(s);
			str.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

			tvMessage.setText(str);
		} else {
			((TextView) view.findViewById(R.id.txt_limit_message)).setText(messageResId2);
		}

		return view;
	}


	public void setMessageResId2(final int resId) {
		messageResId2 = resId;
	}


	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == Dialog.BUTTON_POSITIVE) {
			if (AppEnvironment.isLoggedIn()) {
				// OpenProAccountTask receives this dialog so it can dismiss it once the key
				// arrives.
				OpenProAccountTask task = new OpenProAccountTask(this, getActivity());
				task.execute();
			} else {
				Activity activity = this.getActivity();
				Intent intent = new Intent(activity, StartupActivity.class);
				// A fresh task with the old one cleared, plus finish(), leaves only
				// StartupActivity running.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			dismissSafely();
		}
	}
}
