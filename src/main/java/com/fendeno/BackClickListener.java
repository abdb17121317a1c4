/*
 * Closes the content menu when the back row is tapped, for either a list fragment or a dates
 * fragment. Each constructor sets exactly one of the two fields, and onClick uses the menu
 * listener of whichever fragment is set.
 */
package com.fendeno;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final TaskListFragment3 listFragment;
    final DatesListFragment datesFragment;

    BackClickListener(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
        this.datesFragment = null;
    }

    BackClickListener(DatesListFragment datesFragment) {
        this.listFragment = null;
        this.datesFragment = datesFragment;
    }

    @Override
    public void onClick(View view) {
        ContentMenuListener callbacks = listFragment != null ? listFragment.callbacks : datesFragment.mainUiListener;
        callbacks.onMenuClosed();
    }
}
