/*
 * Builds the same titleless dialog from fragment_dialog_custom as CustomDialogFragment, but on the
 * platform DialogFragment. Each setter stores its value and calls an update method, which writes
 * to a view only once onCreateView has looked it up, so early values are applied at creation and
 * later ones immediately. A button is shown only when its listener is non-null. Clicks go to
 * AlertPositiveListener and the two others, which call the stored listener and then call dismiss
 * directly, so an exception from dismiss is not caught here.
 */
package com.fendeno;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleDialogFragment extends DialogFragment {
	
	private TextView titleView;
	private int titleResId;
	private String titleText;
	private TextView messageView;
	private String messageText;
	private int messageResId;
	private FrameLayout contentFrame;
	private int customLayoutResId;
	private Button positiveButton;
	private int positiveTextResId;
	private Button neutralButton;
	private int neutralTextResId;
	private Button negativeButton;
	private int negativeTextResId;
	
	/**
	 * Package-visible because the Alert click handlers read these listener fields when a button is
	 * pressed.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener neutralListener;
	DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnDismissListener dismissListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// Requested on the new dialog before its content is set, as the window requires, so only
		// the layout's txt_title serves as the title.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return d;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each view lookup is followed at once by its update, so values stored before the view
		// existed are applied now.
		View view = inflater.inflate(R.layout.fragment_dialog_custom, container);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		updateTitle();
		messageView = (TextView)view.findViewById(R.id.txt_message);
		updateMessage();
		contentFrame = (FrameLayout)view.findViewById(R.id.frm_content);
		updateCustomContent();
		positiveButton = (Button)view.findViewById(R.id.btn_positive);
		updatePositiveButton();
		neutralButton = (Button)view.findViewById(R.id.btn_neutral);
		updateNeutralButton();
		negativeButton = (Button)view.findViewById(R.id.btn_negative);
		updateNegativeButton();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message means tearing down the view does
		// not send it as a dismissal.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
	public void onDismiss (DialogInterface dialog) {
		// The extra dismissListener runs after the superclass handling and only when it is
		// non-null.
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@SuppressWarnings("unused")
	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
		updateTitle();
	}

	@SuppressWarnings("unused")
	public void setMessageText(String messageText) {
		this.messageText = messageText;
		updateMessage();
	}
	
	@SuppressWarnings("unused")
	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
		updateMessage();
	}

	@SuppressWarnings("unused")
	public void setCustomLayoutResId(int customLayoutResId) {
		// Only stores the id; the layout is inflated the next time onCreateView runs.
		this.customLayoutResId = customLayoutResId;
	}
	
	@SuppressWarnings("unused")
	public void setPositiveButton(int textRes, DialogInterface.OnClickListener onClickListener) {
		positiveTextResId = textRes;
		positiveListener = onClickListener;
		updatePositiveButton();
	}
	
	@SuppressWarnings("unused")
	public void setNeutralButton(int textRes, DialogInterface.OnClickListener onClickListener) {
		neutralTextResId = textRes;
		neutralListener = onClickListener;
		updateNeutralButton();
	}
	
	@SuppressWarnings("unused")
	public void setNegativeButton(int textRes, DialogInterface.OnClickListener onClickListener) {
		negativeTextResId = textRes;
		negativeListener = onClickListener;
		updateNegativeButton();
	}
	
	/**
	 * A non-zero titleResId overrides titleText because it is applied second; with neither
	 * present, the layout's text stays.
	 */
	private void updateTitle() {
		if (titleView != null) {
			if (titleText != null)
				titleView.setText(titleText);
			if (titleResId != 0)
				titleView.setText(titleResId);
		}
	}
	
	/**
	 * Same order as the title: messageResId, when non-zero, replaces messageText, e.g. both set
	 * show the resource string.
	 */
	private void updateMessage() {
		if (messageView != null) {
			if (messageText != null)
				messageView.setText(messageText);
			if (messageResId != 0)
				messageView.setText(messageResId);
		}
	}

	/**
	 * A zero id means no custom content. removeAllViews first stops a repeated call from adding a
	 * second copy, and attachToRoot true puts the inflated views inside contentFrame.
	 */
	private void updateCustomContent() {
		if (contentFrame != null && customLayoutResId != 0) {
			// make safe
			contentFrame.removeAllViews();
			getActivity().getLayoutInflater().inflate(customLayoutResId, contentFrame, true);
		}
	}

	private void updateNegativeButton() {
		// Waits until both the button view and a listener exist; until then the button keeps the
		// layout's visibility.
		if (negativeButton != null && negativeListener != null) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeTextResId);
			negativeButton.setOnClickListener(new AlertNegativeListener(this));
		}
	}

	private void updateNeutralButton() {
		if (neutralButton != null && neutralListener != null) {
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(neutralTextResId);
			neutralButton.setOnClickListener(new AlertNeutralListener(this));
		}
	}

	private void updatePositiveButton() {
		if (positiveButton != null && positiveListener != null) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveTextResId);
			positiveButton.setOnClickListener(new AlertPositiveListener(this));
		}
	}
	
}
