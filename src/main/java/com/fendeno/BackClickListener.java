package com.fendeno;

import android.view.View;

/**
 * Passes a tap on the back row to the host as onMenuClosed.
 */
class BackClickListener implements View.OnClickListener {

    final TaskListFragment3 listFragment;

    BackClickListener(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(View view) {
        listFragment.callbacks.onMenuClosed();
    }
}
