package com.fendeno;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Starts free-form speech recognition for the new task input. The result comes back to the
 * fragment's onActivityResult under its voice request code: 1 for a list, 2 for the dates view.
 */
class VoiceInputClickListener implements View.OnClickListener {

	final Fragment fragment;
	final int requestCode;

	VoiceInputClickListener(TaskListContentFragment fragment) {
		this.fragment = fragment;
		this.requestCode = 1;
	}

	VoiceInputClickListener(DatesContentFragment fragment) {
		this.fragment = fragment;
		this.requestCode = 2;
	}

	@Override
	public void onClick(View v) {
		Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		fragment.startActivityForResult(speechIntent, requestCode);
	}
}
