/*
 * Turns confirmed single taps on the completed-task list into row selections. While no swipe is in
 * progress it maps the tap to an adapter position and looks up the visible row view for it. It
 * calls singleTapListener.onRowSelected only for a valid position whose row has no separator, and
 * it always reports the tap as handled.
 */
package com.valrovel.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TaskCompletedTapListener extends GestureDetector.SimpleOnGestureListener {

    final TaskCompletedCustomListView listView;

    TaskCompletedTapListener(TaskCompletedCustomListView tTaskCompletedCustomListView) {
        listView = tTaskCompletedCustomListView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent tMotionEvent) {
        int tPosition;
        TaskCompletedRowView tTaskCompletedRowView;
        long tItemId;
        if (!listView.swipeMode) {
            tPosition = (int)tMotionEvent.getX();
            tItemId = (int)tMotionEvent.getY();
            // tItemId carries the tap's y coordinate at this point.
            tPosition = listView.pointToPosition(tPosition, (int)tItemId);
            tTaskCompletedRowView = (TaskCompletedRowView)listView.getChildAt(tPosition - listView.getFirstVisiblePosition());
            if (tPosition >= 0 && !tTaskCompletedRowView.hasSeparator()) {
                listView.singleTapListener.onRowSelected(tPosition);
            }
        }
        return true;  
    }
}
