package com.fendeno;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

class CoverLinkClickListener implements View.OnClickListener {
	final TutorialCoverFragment fragment;
	
	CoverLinkClickListener(TutorialCoverFragment host) {
		this.fragment = host;
	}

	@Override
	public void onClick(View v) {
		fragment.tutorialActivity.completeTutorial();
		// The cast assumes the listener is attached to a TextView, which is how
		// TutorialCoverFragment uses it for its link.
		TextView txtLink = (TextView) v;
		Intent intent  = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://" + txtLink.getText()));
		fragment.startActivity(intent);
	}
	
	
}
