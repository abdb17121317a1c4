/*
 * Dialog fragment for editing a name: it shows the current title in an EditText and reports the
 * result to its target fragment, which must implement TitleEditCallback. The text is confirmed
 * with the Done button or the Enter key. A voice button starts speech recognition with request
 * code 1, and onActivityResult either appends the first match to the text or, if the match
 * contains "search", starts a web search. setTitle must be called before the view is created, and
 * the soft keyboard is shown while editing and hidden on dismiss.
 */
package com.fendeno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

public class TitleEditDialog extends CustomDialogFragment implements DialogInterface.OnClickListener, View.OnKeyListener {
	/**
	 * Initial text; onCreateView copies it into titleText2.
	 */
	private String title;
	private EditText titleText2;
	private ImageButton voiceButton;
	/**
	 * The request code 1 used here is the only one onActivityResult handles.
	 */
	private View.OnClickListener voiceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			startActivityForResult(intent, 1);
		}
	};
	
	public void setTitle(String value) {
		this.title = value;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keeps this fragment instance across activity recreation, so title and view fields
		// survive a rotation.
		setRetainInstance(true);
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// Shows the keyboard when the dialog opens and resizes the window around it.
		dlg.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE|LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Both buttons route to this fragment's onClick, which reports only for the positive
		// button.
		setPositiveButton(R.string.done, this);
		setNegativeButton(R.string.cancel, this);
		setCustomLayoutResId(R.layout.fragment_dialog_title);
		setTitleResId(R.string.name);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		titleText2 = (EditText) v.findViewById(R.id.txt_edit_title);
		titleText2.setText(title);
		// Places the caret after the existing title.
		titleText2.setSelection(titleText2.length());
		titleText2.setSelected(true);
		titleText2.setOnKeyListener(this);
		voiceButton = (ImageButton) v.findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(voiceClickListener);
		return v;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key release, so one Enter press gives one callback; unlike the Done button,
		// an empty field is passed as an empty string, not null.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
			TitleEditCallback callback = (TitleEditCallback) getTargetFragment();
			callback.onTitleEntered(titleText2.getText().toString());
			dismissSafely();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Only the voice request is handled; other request codes fall through with no action.
		if (requestCode == 1) {
			if (responseCode == android.app.Activity.RESULT_OK) {
				ArrayList<String> recognizedList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (!recognizedList.isEmpty()) {
					// A spoken "search" starts a web search instead of filling in the title
					if (recognizedList.get(0).contains("search")) {
						// The check is case-sensitive and every occurrence is replaced: "search
						// cats" becomes "  cats", which is sent as the query.
						String stringSearch = recognizedList.get(0).replace("search"," ");
						Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
						searchIntent.putExtra(android.app.SearchManager.QUERY,stringSearch);
						startActivity(searchIntent);
					} else {
						// An existing "Shopping" plus spoken "list" gives "Shopping list"; an
						// empty field just takes "list".
						if (!titleText2.getText().toString().isEmpty()) {
							titleText2.setText(titleText2.getText()+" "+recognizedList.get(0));
						} else {
							titleText2.setText(recognizedList.get(0));
						}
						titleText2.setSelection(titleText2.length());
						titleText2.setSelected(true);
						titleText2.requestFocus();
						// Brings the keyboard back after returning from the recognizer.
						getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			} else {
				// The listed recognizer errors share one no-match toast; other non-OK codes, such
				// as a cancel, show nothing.
				if ((responseCode == RecognizerIntent.RESULT_CLIENT_ERROR) || (responseCode == RecognizerIntent.RESULT_AUDIO_ERROR) ||
						(responseCode == RecognizerIntent.RESULT_NETWORK_ERROR) || (responseCode == RecognizerIntent.RESULT_SERVER_ERROR) ||
						(responseCode == RecognizerIntent.RESULT_NO_MATCH)) {
					Toast.makeText(getActivity(), getResources().getString(R.string.message_voice_recognition_no_match), Toast.LENGTH_SHORT).show();
				} 
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An empty field is reported as null; the negative button reports nothing.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			TitleEditCallback callback = (TitleEditCallback) getTargetFragment();
			if (titleText2.length() > 0) {
				callback.onTitleEntered(titleText2.getText().toString());
			} else {
				callback.onTitleEntered(null);
			}
		} 
	}
	
	/**
	 * Hides the soft keyboard before the base class handles the dismissal.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		((Dialog) dialog).getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onDismiss(dialog);
	}
}
