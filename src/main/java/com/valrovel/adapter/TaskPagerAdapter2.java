/*
 * Feeds pager pages from a list of BaseRecord items: a TextRecord becomes a TutorialPageFragment,
 * and any other record is cast to CountedRecord for a TutorialCoverFragment.
 */
package com.valrovel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

import com.fendeno.TutorialCoverFragment;
import com.fendeno.TutorialPageFragment;
import com.valrovel.items.BaseRecord;
import com.valrovel.items.CountedRecord;
import com.valrovel.items.TextRecord;

import java.util.ArrayList;

public class TaskPagerAdapter2 extends FragmentStatePagerAdapter {

    private ArrayList<BaseRecord> pages;

    public TaskPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must run before the pager calls getCount or getItem, since pages starts null.
     */
    public void setPages(ArrayList<BaseRecord> pages)
    {
        this.pages = pages;
    }

	@Override
    public Fragment getItem(int position)
    {
        BaseRecord item = this.pages.get(position);
        // A record that is neither TextRecord nor CountedRecord throws ClassCastException.
        if(item instanceof TextRecord)

            return  TutorialPageFragment.newInstance((TextRecord) item);
        else
            return TutorialCoverFragment.newInstance((CountedRecord) item);
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }
}
