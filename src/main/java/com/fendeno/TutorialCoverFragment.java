/*
 * Shows a tutorial cover page with up to three text resources taken from a CountedRecord:
 * getVersion, getCount and getLimit supply the title, description and link resource ids, and
 * isActive marks a finishing page. newInstance stores these in the arguments and onCreateView
 * reads them back, hiding any view whose id is 0. On a finishing page the three views get
 * listeners that finish the tutorial, complete it, or complete it and open the link. onAttach
 * keeps the host as a TutorialActivity for those listeners.
 */
package com.fendeno;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrovel.items.CountedRecord;

import roboguice.fragment.RoboFragment;

public class TutorialCoverFragment extends RoboFragment {
	private int textResid;
	private int text2Resid;
	private int text3Resid;
	private boolean isFinishing;
	TutorialActivity tutorialActivity;

	/**
	 * The values go through the arguments bundle so they survive fragment recreation.
	 */
	public static final TutorialCoverFragment newInstance(CountedRecord cover) {
		TutorialCoverFragment result = new TutorialCoverFragment();
		Bundle args = new Bundle(3);
		args.putInt("textResid", cover.getVersion());
		args.putInt("text2Resid", cover.getCount());
		args.putInt("text3Resid", cover.getLimit());
		args.putBoolean("isFinishing", cover.isActive());
		
		result.setArguments(args);
		return result;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails unless the host is a TutorialActivity, and all three cover listeners rely
		// on this field.
		tutorialActivity = (TutorialActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		textResid = getArguments().getInt("textResid");
		text2Resid = getArguments().getInt("text2Resid");
		text3Resid = getArguments().getInt("text3Resid");
		isFinishing = getArguments().getBoolean("isFinishing");
		View result = inflater.inflate(R.layout.fragment_tutorial_cover, null);
		TextView tvTitle = (TextView) result.findViewById(R.id.txt_tutorial_cover_1);
		// An id of 0 means no resource, so the view is removed from the layout with GONE instead
		// of showing empty text.
		if (textResid!=0) {
			tvTitle.setText(textResid);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		if (isFinishing) tvTitle.setOnClickListener(new CoverFinishClickListener(this));
		TextView tvDescription = (TextView) result.findViewById(R.id.txt_tutorial_cover_2);
		if (text2Resid!=0) {
			tvDescription.setText(text2Resid);
		} else {
			tvDescription.setVisibility(View.GONE);
		}
		if (isFinishing) tvDescription.setOnClickListener(new CoverNextClickListener(this));
		TextView tvLink = (TextView) result.findViewById(R.id.txt_tutorial_cover_3);
		if (text3Resid!=0) {
			tvLink.setText(text3Resid);
		} else {
			tvLink.setVisibility(View.GONE);
		}
		if (isFinishing) { 
			// The link gets a fixed color and a click listener only on the finishing page.
			tvLink.setTextColor(Color.parseColor("#5bb8db"));
			tvLink.setOnClickListener(new CoverLinkClickListener(this));
		}
		return result;
	}
		
}
