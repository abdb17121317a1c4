/*
 * Handles gestures for TaskCustomListView. Each callback acts only when the list is in none of
 * addEditMode, dragMode, swipeMode or hideOptionsMode, and it first collapses an open options row.
 * Taps and double taps go to the list's listeners by position. A long press starts a row drag: it
 * sets dragMode, builds a TaskCustomDragShadow, and stores the start position and two vertical
 * thresholds on the list.
 */
package com.valrovel.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TaskCustomGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TaskCustomListView listView;

    TaskCustomGestureListener(TaskCustomListView tTaskCustomListView) {
        listView = tTaskCustomListView;
    }

    @Override
    public boolean onDown(MotionEvent tMotionEvent) {
        boolean flag = true;
        if (!listView.addEditMode && !listView.dragMode && !listView.swipeMode && !listView.hideOptionsMode) {
            if (listView.optionsMode) {
                listView.showOptionsRow();
                // Only this path returns false: the down that collapses an open options row is
                // reported as not handled.
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public boolean onDoubleTap(MotionEvent tMotionEvent) {
        int tPosition;
        if (!listView.addEditMode && !listView.dragMode && !listView.swipeMode && !listView.hideOptionsMode) {
            if (listView.optionsMode) {
                listView.showOptionsRow();
            }
            tPosition = listView.pointToPosition((int)tMotionEvent.getX(), (int)tMotionEvent.getY());
            // -1 means no row lies under the point; a tap on the row at touchedPosition is not
            // forwarded while optionsMode is set.
            if (tPosition != -1 && (!listView.optionsMode || listView.touchedPosition != tPosition)) {
                // Double taps go to doubleTapListener's onRowAction with a null row.
                listView.doubleTapListener.onRowAction(tPosition, null);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent tMotionEvent) {
        int tPosition;
        if (!listView.addEditMode && !listView.dragMode && !listView.swipeMode && !listView.hideOptionsMode) {
            if (listView.optionsMode) {
                listView.showOptionsRow();
            }
            tPosition = listView.pointToPosition((int)tMotionEvent.getX(), (int)tMotionEvent.getY());
            if (tPosition != -1 && (!listView.optionsMode || listView.touchedPosition != tPosition)) {
                listView.singleTapListener.onRowSelected(tPosition);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent tMotionEvent) {
        int tPositionX;
        int tPositionY;
        int tPosition;
        View tCustomView;
        int tHeight;
        if (!listView.addEditMode && !listView.dragMode && !listView.swipeMode && !listView.hideOptionsMode) {
            if (listView.optionsMode) {
                listView.showOptionsRow();
            }
            tPositionX = (int)tMotionEvent.getX();
            tPositionY = (int)tMotionEvent.getY();
            tPosition = listView.pointToPosition(tPositionX, tPositionY);
            if (tPosition != -1 && (!listView.optionsMode || listView.touchedPosition != tPosition)) {
                //Remove existing drag view if any
                if (listView.rowSwipeHandler != null) {
                    listView.rowSwipeHandler.stopDrag();
                    listView.rowSwipeHandler = null;
                }
                tCustomView = listView.getChildAt(tPosition - listView.getFirstVisiblePosition());
                listView.rowWidth = tCustomView.getWidth();
                // The listener is called before dragMode is set and before the shadow exists.
                listView.longPressListener.onRowLongPress(tPosition, tCustomView);
                listView.dragMode = true;
                listView.rowSwipeHandler = new TaskCustomDragShadow(listView, listView.getContext());
                listView.rowSwipeHandler.startDrag(tPositionX, tPositionY, listView.getAbsoluteLeft(), (int)tMotionEvent.getRawY() - tPositionY, tCustomView);
                // Both fields get the pressed position; TaskCustomDragShadow.computeTargetPosition
                // compares its hits against unusedOffsetB.
                listView.unusedOffsetA = tPosition;
                listView.unusedOffsetB = listView.unusedOffsetA;
                tHeight = listView.getHeight();
                // Example with list height 900, y 200 and touchSlop 16: topThreshold = min(184,
                // 300) = 184 and bottomThreshold = max(216, 600) = 600. The thresholds are always
                // at least touchSlop away from the press point.
                listView.topThreshold = Math.min(tPositionY - listView.touchSlop, tHeight / 3);
                listView.bottomThreshold = Math.max(tPositionY + listView.touchSlop, tHeight * 2 / 3);
            }
        }
    }
}
