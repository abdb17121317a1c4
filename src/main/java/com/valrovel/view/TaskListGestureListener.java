/*
 * Handles gestures for TaskListCustomListView and stays inactive while the list is disabled. Every
 * handler maps the event with pointToPosition and reads the visible child and its ButtonViewHolder
 * tag. A down on a selected, non-highlighted row ends any running drag, and taps and double taps
 * go to the list's listeners. A long press on a selected row starts a drag by creating a
 * TaskListDragShadow and storing the start position and two vertical bounds on the list. The
 * boolean handlers return false when the list is disabled, and the tap handlers also when their
 * listener is null.
 */
package com.valrovel.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valrovel.items.ButtonViewHolder;

class TaskListGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TaskListCustomListView listView;

    TaskListGestureListener(TaskListCustomListView tTaskListCustomListView) {
        listView = tTaskListCustomListView;
    }

    @Override
    public boolean onDown(MotionEvent tMotionEvent) {
        int tPosition;
        View tChildView;
        boolean flag = true;
        if (!listView.disabled) {
            tPosition = listView.pointToPosition((int)tMotionEvent.getX(), (int)tMotionEvent.getY());
            tChildView = listView.getChildAt(tPosition - listView.getFirstVisiblePosition());
            // pointToPosition gives -1 on a miss and getChildAt gives null outside the visible
            // range; both are checked before the tag is read.
            if (tChildView != null && tPosition >= 0) {
                ButtonViewHolder tButtonViewHolder = (ButtonViewHolder)tChildView.getTag();
                if (tButtonViewHolder != null && tButtonViewHolder.selected && !tButtonViewHolder.highlighted) {
                    // Stopping the shadow, dropping dragHandler and clearing dragging happen
                    // together so the list's drag state stays consistent.
                    if (listView.dragHandler != null) {
                        listView.dragHandler.stopDrag();
                        listView.dragHandler = null;
                        listView.dragging = false;
                    }
                }
            }
        }
        else {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean onDoubleTap(MotionEvent tMotionEvent) {
        int tItemId;
        int tPosition;
        int tPosition1;
        View tChildView;
        boolean flag = true;
        if (!listView.disabled && listView.doubleTapListener != null) {
            tPosition1 = (int)tMotionEvent.getX();
            tPosition = (int)tMotionEvent.getY();
            tItemId = listView.pointToPosition(tPosition1, tPosition);
            tChildView = listView.getChildAt(tItemId - listView.getFirstVisiblePosition());
            if (tChildView != null && tItemId >= 0) {
                ButtonViewHolder tButtonViewHolder = (ButtonViewHolder)tChildView.getTag();
                if (tButtonViewHolder != null && tButtonViewHolder.selected && !tButtonViewHolder.highlighted) {
                    // Double taps are reported through onRowAction, and only for selected,
                    // non-highlighted rows.
                    listView.doubleTapListener.onRowAction(tItemId, tChildView);
               }
            }
        }
        else {
            flag = false;
        }
        return flag;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent tMotionEvent) {
        int tPosition;
        View tChildView;
        boolean flag;
        if (!listView.disabled && listView.singleTapListener != null) {
            int tPosition1 = (int)tMotionEvent.getX();
            tPosition = (int)tMotionEvent.getY();
            tPosition1 = listView.pointToPosition(tPosition1, tPosition);
            tChildView = listView.getChildAt(tPosition1 - listView.getFirstVisiblePosition());
            if (tChildView != null && tPosition1 >= 0) {
                ButtonViewHolder tButtonViewHolder = (ButtonViewHolder)tChildView.getTag();
                // Rows without a ButtonViewHolder tag are skipped, but the tap is still reported
                // as handled.
                if (tButtonViewHolder == null) {
                    flag = true;
                }
                else {
                    listView.singleTapListener.onRowSelected(tPosition1);
                    flag = true;
                }
            }
            else {
                flag = true;
            }
        }
        else {
            flag = false;
        }
        return flag;    
    }

    @Override
    public void onLongPress(MotionEvent tMotionEvent) {
        int tPositionX;
        int tPositionY;
        int tRawY;
        int tHeight;
        View tChildView;
        ButtonViewHolder tButtonViewHolder;
        if (!listView.disabled && listView.longPressListener != null) {
            tPositionX = (int)tMotionEvent.getX();
            tPositionY = (int)tMotionEvent.getY();
            tRawY = (int)tMotionEvent.getRawY();
            // From here tPositionX holds the list position, not the x coordinate.
            tPositionX = listView.pointToPosition(tPositionX, tPositionY);
            tChildView = listView.getChildAt(tPositionX - listView.getFirstVisiblePosition());
            if (tChildView != null && tPositionX >= 0) {
                tButtonViewHolder = (ButtonViewHolder)tChildView.getTag();
                // Unlike onDown and onDoubleTap, this check does not exclude highlighted rows.
                if (tButtonViewHolder != null && tButtonViewHolder.selected) {
                    listView.dragging = true;
                    listView.dragHandler = new TaskListDragShadow(listView, listView.getContext());
                    // The grab offset rawY - y converts the shadow's list-relative y into screen
                    // y.
                    listView.dragHandler.startDrag(tPositionY, tRawY - tPositionY, tChildView);
                    listView.currentPosition = tPositionX;
                    // Both fields start at the pressed position;
                    // TaskListDragShadow.computeTargetPosition compares its hits against
                    // dragStartPosition.
                    listView.dragStartPosition = listView.currentPosition;
                    tHeight = listView.getHeight();
                    listView.topBound = Math.min(tPositionY - listView.touchSlop, tHeight / 4);
                    // Example with height 800, y 300 and touchSlop 16: topBound = min(284, 200) =
                    // 200 and bottomBound = max(316, 400) = 400, since tHeight * 2 / 4 is half the
                    // height.
                    listView.bottomBound = Math.max(tPositionY + listView.touchSlop, tHeight * 2 / 4);
                    // The listener is told only after the drag shadow and positions are in place.
                    listView.longPressListener.onRowLongPress(tPositionX, tChildView);
                }
            }
       }
    }
}
