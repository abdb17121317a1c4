package com.valrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout laid over the map that asks its listener at touch-down whether the gesture is a
 * row drag. While in swipe mode it sends moves and the final up or cancel to the listener. Down
 * and move events in swipe mode are consumed, so the map does not get them; all other events reach
 * the map. onRowDragStart is called on every down, so a listener must be set before the first
 * touch.
 */
public class MapTouchEventWrapper extends FrameLayout {

    int lastX, lastY;

    public MapTouchEventWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapTouchEventWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapTouchEventWrapper(Context context) {
        super(context);
    }

    private boolean swipeMode = false;
    private TaskRowDragCallback swipeListener;

    public boolean getSwipeMode() {
        return swipeMode;
    }

    public void setSwipeMode( boolean mode) {
        this.swipeMode = mode;
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent evt ) {
        int X = (int)evt.getX();
        int Y = (int)evt.getY();

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /* Starting a new gesture */
                lastX = X;
                lastY = Y;
                // Intentional fall-through: the down event is also treated as the first move, so a
                // drag accepted here is consumed immediately with onRowDragMove.
                swipeMode = swipeListener.onRowDragStart(lastX, lastY);
                /* fall thru to swipe mode */

            case MotionEvent.ACTION_MOVE:
            {
                if (swipeMode) {
                    swipeListener.onRowDragMove(X, Y);
                    /* Done with this event. Do not propagate it to the MapView */
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (swipeMode) {
                    // Up and cancel are forwarded to the listener and then still pass on to the
                    // map, since this case does not return.
                    swipeListener.onRowDragEnd(X, Y);
                    /* Prepare for next swipe. */
                    swipeMode = false;
                }
                // The stored start is reset after every gesture, whether or not it was a swipe.
                lastX = 0;
                lastY = 0;
            }
            /* Let the event pass thru for normal processing */
        }

        return super.dispatchTouchEvent( evt );
    }

    public void setSwipeListener( TaskRowDragCallback listener ){
        this.swipeListener = listener;
    }

}
