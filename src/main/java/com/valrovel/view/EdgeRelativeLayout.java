/*
 * A RelativeLayout whose ViewDragHelper sees every event passing through onInterceptTouchEvent.
 * When a gesture starts at the left edge, the layout declines to intercept it; other touches get
 * RelativeLayout's normal interception. The callback gets this layout, and the listener set
 * through setEdgeDragListener is only stored here.
 */
package com.valrovel.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class EdgeRelativeLayout extends RelativeLayout {

    private ViewDragHelper edgeDragHelper;
    TaskRowTapListener dragListener;

    public EdgeRelativeLayout(Context context) {
        super(context);
        initEdgeDrag();
    }

    public EdgeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEdgeDrag();
    }

    public EdgeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEdgeDrag();
    }


    public void setEdgeDragListener(TaskRowTapListener listener){
        this.dragListener = listener;
    }

    private void initEdgeDrag() {
        final float density = getResources().getDisplayMetrics().density;

        // 0.5f is the helper's touch-slop sensitivity multiplier.
        edgeDragHelper = ViewDragHelper.create(this,
                0.5f,
                new EdgeLayoutDragCallback(this));
        edgeDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // The minimum fling velocity scales with screen density, e.g. 400 px/s at density 1 or
        // 1200 px/s at density 3.
        edgeDragHelper.setMinVelocity(400 * density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final ViewDragHelper dragHelper = edgeDragHelper;
        // The return value is ignored; the call only feeds the event to the helper so that
        // isEdgeTouched reflects the current gesture.
        dragHelper.shouldInterceptTouchEvent(ev);

        // Check for edge drag from the left
        final boolean leftEdge = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT);

        if( leftEdge ){
            //when dragging from the edge, do not intercept the event
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


}
