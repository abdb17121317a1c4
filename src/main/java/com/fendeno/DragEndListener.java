/*
 * On a drop event it undoes what a drag set up: it shows the floating add button again, unlocks
 * the drawer and removes the placeholder row. It then sets shouldRefresh so refreshes resume;
 * every other event is ignored, and false is always returned.
 */
package com.fendeno;

import android.view.DragEvent;
import android.view.View;

class DragEndListener implements View.OnDragListener {

    final DatesContentFragment fragment;

    DragEndListener(final DatesContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDrag(final View v, final DragEvent event) {
        int action = event.getAction();

        switch (action) {
            
            case DragEvent.ACTION_DROP: {
                // Make the floating button visible again
                fragment.addTaskButton.setVisibility(View.VISIBLE); // force add floating button show.
				fragment.getMainActivity().unlockDrawer();
				fragment.removePendingRow();
                fragment.shouldRefresh = true;
				break;
            }

            default:
                break;
        }
        return false;
    }
}
