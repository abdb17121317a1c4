/*
 * Pages through task details, creating one TaskDetailsFragment per id in the list given to setIds
 * and passing along the current showCompleted flag.
 */
package com.valrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.fendeno.TaskDetailsFragment;

import java.util.ArrayList;

public class TaskPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * setIds must be called before the pager asks for its count or an item; getCount() calls ids.size().
	 */
	private ArrayList<Integer> ids;
	private boolean showCompleted;

	public TaskPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Fragment getItem(int position) {
		// showCompleted is read when a fragment is created, so a later setShowCompleted call
		// affects only pages built afterwards.
		return TaskDetailsFragment.newInstance(ids.get(position), showCompleted);
	}
	
	@Override
	  public int getItemPosition(Object object) {
	    Log.i("valrovel", "getItemPosition");
	    if (object instanceof Refreshable) {
	      ((Refreshable) object).refresh();
	    }
	    // Refreshable pages are refreshed in place, and the inherited PagerAdapter result,
	    // POSITION_UNCHANGED, keeps them rather than having them recreated.
	    return super.getItemPosition(object);
	  }
	
	public void setIds(ArrayList<Integer> ids) {
		this.ids = ids;
	}
	
	public void setShowCompleted(boolean value) {
		this.showCompleted = value;
	}
}
