/*
 * Click listener whose only action is to ask the cover fragment's TutorialActivity to complete the
 * tutorial.
 */
package com.fendeno;

import android.view.View;

class CoverNextClickListener implements View.OnClickListener {
	final TutorialCoverFragment fragment;
	
	
	CoverNextClickListener(TutorialCoverFragment host) {
		this.fragment = host;
	}

	@Override
	public void onClick(View v) {
		fragment.tutorialActivity.completeTutorial();
	}
	
	
}
