/*
 * Builds a titleless dialog from the fragment_dialog_custom layout, with a title, a message,
 * optional custom content and up to three buttons. Each setter stores its value in a field and
 * calls an update method. That method writes to a view only after onCreateView has looked the view
 * up, so values set earlier are applied when the view is created and values set later take effect
 * at once. A button is shown and wired only when its listener is non-null; its click handler calls
 * that listener and then closes the dialog through dismissSafely.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import roboguice.fragment.RoboDialogFragment;

public class CustomDialogFragment extends RoboDialogFragment {
	
	private TextView titleView;
	private TextView messageView;
	private FrameLayout contentFrame;
	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;
	private DialogInterface.OnDismissListener dismissListener;

	private String titleText;
	private int titleResId;
	private String messageText;
	private int messageResId;
	private int customLayoutResId;
	
	/**
	 * Package-visible because CustomPositiveListener and the other two click handlers read these
	 * listener fields when a button is pressed.
	 */
	DialogInterface.OnClickListener positiveListener;
	private int positiveTextResId;
	DialogInterface.OnClickListener neutralListener;
	private int neutralTextResId;
	DialogInterface.OnClickListener negativeListener;
	private int negativeTextResId;
	
	@Override
	public Dialog onCreateDialog(@SuppressWarnings("unused") Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before the dialog's content is set, so it is
		// done here on the new dialog; only the layout's own txt_title is then shown.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return d;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @SuppressWarnings("unused") Bundle savedInstanceState) {
		// Each view is looked up and then updated straight away, which applies any values stored
		// before the view existed.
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
		// The superclass handling runs first; the optional dismissListener then gets the same
		// DialogInterface, and nothing is forwarded while it is null.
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
	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
		updateMessage();
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
		updateMessage();
	}

	@SuppressWarnings("unused")
	public void setCustomLayoutResId(int customLayoutResId) {
		// Only stores the id; the layout is inflated into contentFrame the next time onCreateView
		// runs, not on this call.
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
	 * When both a text and a resource id are present, the resource id wins because it is applied
	 * second. With neither present, the layout's own text stays.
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
	 * Same order as the title: a non-zero messageResId overrides messageText, e.g. text "Hi" and a
	 * set resource id show the resource string.
	 */
	private void updateMessage() {
		if (messageView != null) {
			if (messageText != null)
				messageView.setText(messageText);
			if (messageResId != 0)
				messageView.setText(messageResId);
		}
	}

	private void updateCustomContent() {
		// A zero id means no custom content. Clearing the frame first keeps a repeated call from
		// stacking a second copy, and attachToRoot true puts the inflated views inside
		// contentFrame.
		if (contentFrame != null && customLayoutResId != 0) {
			// make safe
			contentFrame.removeAllViews();
			getActivity().getLayoutInflater().inflate(customLayoutResId, contentFrame, true);
		}
	}

	private void updateNegativeButton() {
		// Does nothing until both the button view and a listener exist, so otherwise the button
		// keeps the visibility it has in the layout.
		if (negativeButton != null && negativeListener != null) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeTextResId);
			negativeButton.setOnClickListener(new CustomNegativeListener(this));
		}
	}

	private void updateNeutralButton() {
		if (neutralButton != null && neutralListener != null) {
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(neutralTextResId);
			neutralButton.setOnClickListener(new CustomNeutralListener(this));
		}
	}

	private void updatePositiveButton() {
		if (positiveButton != null && positiveListener != null) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveTextResId);
			positiveButton.setOnClickListener(new CustomPositiveListener(this));
		}
	}
	
	/**
	 * Exceptions thrown by dismiss() are printed and swallowed, so a button click never crashes the app
	 * here.
	 */
	protected final void dismissSafely() {
		try {
			dismiss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
