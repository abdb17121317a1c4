/*
 * Locks the main activity's drawer when a list row is long-pressed and reports the activity to the
 * activity tracker; ListDropHandler unlocks the drawer on drop.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.view.TaskRowLongPressListener;

class ListLongPressHandler implements TaskRowLongPressListener {

    final TaskListFragment3 listFragment;

    ListLongPressHandler(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowLongPress(int position, View view) {
        MainActivity activity = (MainActivity) listFragment.getActivity();
        activity.lockDrawer();
        listFragment.mActivityHelper.onActivityResumed(activity);
    }
}
