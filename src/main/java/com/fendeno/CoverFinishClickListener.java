/*
 * Click listener that asks the cover fragment's TutorialActivity to finish the tutorial and passes
 * it the clicked view.
 */
package com.fendeno;

import android.view.View;

class CoverFinishClickListener implements View.OnClickListener {
	final TutorialCoverFragment fragment;
	
	
	CoverFinishClickListener(TutorialCoverFragment host) {
		this.fragment = host;
	}

	@Override
	public void onClick(View v) {
		fragment.tutorialActivity.finishTutorial(v);
	}
	
	
}
