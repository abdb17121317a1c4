package com.valrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ah;
import android.support.v4.app.z;
import android.util.Log;

import com.fendeno.TaskDetailsFragment;

import java.util.ArrayList;

public class TaskPagerAdapter extends ah {
	
	/**
	 * setIds must be called before the pager asks for its count or an item; b() calls ids.size().
	 */
	private ArrayList<Integer> ids;
	private boolean showCompleted;

	public TaskPagerAdapter(z fm) {
		super(fm);
	}
	
	@Override
	public int b() {
		return ids.size();
	}

	@Override
	public Fragment a(int position) {
		return TaskDetailsFragment.newInstance(ids.get(position), showCompleted);
	}
	
	@Override
	  public int a(Object object) {
	    Log.i("valrovel", "getItemPosition");
	    // Any Refreshable object passed in is refreshed before the superclass result is returned.
	    if (object instanceof Refreshable) {
	      ((Refreshable) object).refresh();
	    }
	    return super.a(object);
	  }
	
	public void setIds(ArrayList<Integer> ids) {
		this.ids = ids;
	}
	
	public void setShowCompleted(boolean value) {
		this.showCompleted = value;
	}
}
