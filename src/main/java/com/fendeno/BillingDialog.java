/*
 * Shows an upgrade prompt whose buttons and message depend on whether a user is logged in and, if
 * so, whether the stored user is pro. Callers set a mode and a string resource before the dialog
 * is shown. onCreateDialog picks the buttons. onCreateView then fills the message in one of two
 * ways: it inserts the resource's text, in bold, into a template chosen by account state, or it
 * shows the resource as is. A positive click starts OpenProAccountTaskAlt when logged in, or
 * restarts the app at StartupActivity otherwise. Every other button just dismisses.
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

import roboguice.RoboGuice;

public class BillingDialog extends SimpleDialogFragment implements DialogInterface.OnClickListener {
	public static int MODE_FORMATTED = 0;

	public static int MODE_PLAIN = 1;


	/**
	 * Starts at 0, the value MODE_FORMATTED holds, so the template path runs unless setMode passes
	 * something else.
	 */
	private int mode;


	private int messageResId3; // string resource shown in the message, 0 leaves it empty


	@Inject
	private UserStore mUserRepository;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Injection happens here because onCreate runs before onCreateDialog and onCreateView, and
        // both of those read mUserRepository.
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		setRetainInstance(true);

		Dialog d = super.onCreateDialog(savedInstanceState);

		// Pro users get only a neutral Done button. Free and signed-out users get positive and
		// negative buttons, and the positive label asks signed-out users to sign in.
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

		// The template follows the same three-way split as the buttons: pro, free, or signed out.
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

			if (messageResId3 != 0) {
				String middle = getString(messageResId3);

				// highlight word
				int start = message.indexOf("%1$s");
				// Example: for the template "Get %1$s today", start is 4. A middle of "Pro" gives
				// end 7, and after formatting, characters 4 to 7 are "Pro", so just that word is
				// bold. This holds only if nothing before the placeholder changes length when
				// formatted.
				int end = start + middle.length();

				String s = String.format(message, middle);
				Spannable str = new SpannableString(s);
				str.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

				tvMessage.setText(str);
			} else {
				tvMessage.setText("");
			}
		} else {
			// Plain mode skips the template and the bolding and sets the resource text directly.
			TextView tvMessage = (TextView) view.findViewById(R.id.txt_limit_message);

			if (messageResId3 != 0) {
				tvMessage.setText(messageResId3);
			} else {
				tvMessage.setText("");
			}
		}

		return view;
	}


	public void setMode(final int mode) {
		this.mode = mode;
	}


	public void setMessageResId3(final int resId) {
		messageResId3 = resId;
	}


	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// A logged-in user gets an authorization key fetched before the pro account page opens.
		if (which == Dialog.BUTTON_POSITIVE) {
			if (AppEnvironment.isLoggedIn()) {
				OpenProAccountTaskAlt task = new OpenProAccountTaskAlt(this, getActivity());
				task.execute();
			} else {
				Activity activity = this.getActivity();
				Intent intent = new Intent(activity, StartupActivity.class);
				// These flags start StartupActivity in a new task and clear the existing one, and
				// finish() also closes the current activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		} else {
			// Negative and neutral clicks only close the dialog.
			dismiss();
		}
	}
}
