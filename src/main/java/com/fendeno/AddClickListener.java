/*
 * Handles a long press on a row of the dates list by passing the fragment's main activity to its
 * activity helper's onActivityResumed; the position and view go unused.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.view.TaskRowLongPressListener;

class AddClickListener implements TaskRowLongPressListener {

    final DatesContentFragment listFragment;

    AddClickListener(DatesContentFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowLongPress(int position, View view) {
        listFragment.mActivityHelper.onActivityResumed(listFragment.getMainActivity());
    }
}
