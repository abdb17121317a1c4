/*
 * Turns gestures on the list into row actions: a long press starts a drag with a floating shadow,
 * a confirmed single tap selects a row, and a double tap runs the row action. Every handler does
 * nothing while the list is in add/edit mode, while a drag or swipe is active, or while options
 * are being hidden. If options are shown, each handler first calls showOptionsRow to hide them.
 */
package com.valrovel.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class TaskDatesGestureListener extends GestureDetector.SimpleOnGestureListener {

	final TaskDatesCustomListView listView;

	TaskDatesGestureListener(final TaskDatesCustomListView listView) {
		this.listView = listView;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		if (!listView.addEditMode && !listView.swipeActive
				&& !listView.swipeMode && !listView.hideOptionsMode) {
			if (listView.optionsMode) {
				// hide options layout
				listView.showOptionsRow();
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = listView.pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION) {
				// Keeps the row whose options were open from acting, unless optionsMode has been
				// cleared by then.
				if (!listView.optionsMode || listView.touchedPosition != position) {
					if (listView.swipeHandler != null) {
						listView.swipeHandler.stopDrag();
						listView.swipeHandler = null;
					}
					View selectedView = listView
							.getChildAt(position - listView.getFirstVisiblePosition());

					// If onSwipeStart refuses, no drag state is set.
					if (listView.dragListener.onSwipeStart(x, y, selectedView)) {
						listView.longPressListener.onRowLongPress(position,
								selectedView);
						listView.rowWidth = selectedView.getWidth();
						listView.swipeActive = true;
						listView.swipeHandler = new DragShadowHelper(listView,
								listView.getContext());
						// rawY - y is the list's top on screen, which DragShadowHelper adds to
						// place its window.
						listView.swipeHandler.startDrag(x, y,
								listView.getAbsoluteLeft(), (int) event
										.getRawY() - y, selectedView);
						listView.scrollOffset = position;
						listView.swipeStartOffset = listView.scrollOffset;
						int height = listView.getHeight();
						// Each threshold is the touch point shifted by touchSlop, widened to at
						// least the top or bottom third: height 900, y 450, slop 16 gives 300 and
						// 600; y 100 gives 84 and 600.
						listView.topThreshold = Math.min(y
								- listView.touchSlop, height / 3);
						listView.bottomThreshold = Math.max(y
								+ listView.touchSlop, height * 2 / 3);
					}
				}
			}
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (!listView.addEditMode && !listView.swipeActive
				&& !listView.swipeMode && !listView.hideOptionsMode) {
			if (listView.optionsMode) {
				// hide options layout
				listView.showOptionsRow();
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = listView.pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION) {	
				if (!listView.optionsMode || listView.touchedPosition != position) {
					listView.singleTapListener.onRowSelected(position);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		if (!listView.addEditMode && !listView.swipeActive
				&& !listView.swipeMode && !listView.hideOptionsMode) {
			if (listView.optionsMode) {
				// hide options layout
				listView.showOptionsRow();
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = listView.pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION) {
				if (!listView.optionsMode || listView.touchedPosition != position) {
					listView.doubleTapListener.onRowAction(position, null);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		if (!listView.addEditMode && !listView.swipeActive
				&& !listView.swipeMode && !listView.hideOptionsMode) {
			if (listView.optionsMode) {
				// hide options layout
				listView.showOptionsRow();
				// Hiding the options consumes the press; this is the only case that returns false.
				return false;
			}
		}
		return true;
	}
}
