/*
 * A ListView that lets the user swipe a completed-task row to the right. A gesture detector sees
 * every event first, and when it claims one the list handles it normally. Otherwise the first down
 * or move records the start point. Once the finger has moved far enough right and mostly
 * horizontally, a swipe helper is created for the touched row and then receives each move and the
 * final up or cancel. Separator rows never start a swipe.
 */
package com.valrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class TaskCompletedCustomListView extends ListView {

    TaskRowSelectListener singleTapListener;
    TaskSwipeController swipeListener;
    View placeholderView;
    TaskCompletedSwipeHelper swipeController;

    boolean swipeMode = false;
    private int downX;
    private int downY;

    public void setSwipeMode(boolean mode){
        this.swipeMode = mode;
    }

    public void setSingleTapListener( TaskRowSelectListener listener ){
        this.singleTapListener = listener;
    }

    public void setSwipeListener( TaskSwipeController listener ){
        this.swipeListener = listener;
    }

    /**
     * The tap listener gets this list, so it can check isNotInSwipeMode before handling a tap.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new TaskCompletedTapListener(this));

    public TaskCompletedCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isNotInSwipeMode(){
        return !swipeMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return super.onTouchEvent(event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A start of (0, 0) means no gesture is in progress, because up and cancel reset
                // both values.
                if( downX == 0 && downY == 0 ){
                    downX = x;
                    downY = y;
                }


                if( swipeController == null ){

                    int pointer = pointToPosition(x, y);

                    // -1 means the touch is not on any row, and the list handles the event.
                    if( pointer == -1 ){
                        return super.onTouchEvent(event);
                    }

                    // getChildAt takes an index among visible children, so the adapter position is
                    // shifted by the first visible position.
                    int dPointer = pointer - getFirstVisiblePosition();
                    TaskCompletedRowView dView = (TaskCompletedRowView) getChildAt(dPointer);

                    // Starts a swipe only if the touch began more than 25 px from the left, moved
                    // over 10 px right, drifted under 50 px vertically and moved more than twice
                    // as far across as down. For example, (40,100) to (60,105) gives dx 20 and dy
                    // 5, which passes.
                    if (downX > 25 && x - downX > 10 && (Math.abs(y - downY) < 50) && Math.abs( x - downX ) > Math.abs( y - downY ) * 2) {

                        if( dView.hasSeparator() ){
                            // Returning false ends handling of this event for a separator row.
                            return false;
                        }else{
                            swipeMode = true;
                            swipeController = new TaskCompletedSwipeHelper(this);
                            swipeController.beginSwipe(x, y, dView);
                        }

                    }
                }
                // Driving the swipe needs both the helper and a swipe listener; otherwise the list
                // handles the event itself.
                if( swipeController != null && swipeListener != null ){
                    if( swipeMode ){
                        float d = event.getRawX()-downX;
                        swipeController.moveSwipe(x, d);
                    }
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if( swipeController != null && swipeListener != null){
                    if( swipeMode ){
                        float d = event.getRawX()-downX;
                        swipeController.endSwipe(x, d);
                        swipeMode = false;
                    }
                    downX = 0;
                    downY = 0;
                } else {
                    downX = 0;
                    downY = 0;
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        // Events handled by the swipe path are consumed here.
        return true;
    }
}
