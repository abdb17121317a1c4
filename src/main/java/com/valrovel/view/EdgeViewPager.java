package com.valrovel.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager with the same left-edge handling as EdgeRelativeLayout: edge-started gestures are
 * not intercepted, and all other touches go to ViewPager. setAdapterAndItem plays a two-step exit
 * animation sized to the window. The pager slides down by the window height over 500 ms, then
 * jumps sideways by the window width. An end listener receives the adapter, the position and a
 * prepared entry animation, which jumps the pager back up and slides it in horizontally over 300
 * ms.
 */
public class EdgeViewPager extends ViewPager {

    private ViewDragHelper edgeDragHelper;
    TaskRowTapListener dragListener;

    public EdgeViewPager(Context context) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;

        edgeDragHelper = ViewDragHelper.create(this,
                0.5f,
                new EdgePagerDragCallback(this));
        edgeDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        // Same setup as the other constructor; both wire an EdgePagerDragCallback bound to this
        // pager.
        edgeDragHelper.setMinVelocity(400 * density);
    }

    public EdgeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;

        edgeDragHelper = ViewDragHelper.create(this,
                0.5f,
                new EdgePagerDragCallback(this));
        edgeDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        edgeDragHelper.setMinVelocity(400 * density);
    }

    public void setEdgeDragListener(TaskRowTapListener listener){
        this.dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final ViewDragHelper dragHelper = edgeDragHelper;
        // Only feeds the helper so the edge check below sees the current gesture; the helper's
        // answer is not used.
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

    public void setAdapterAndItem(final PagerAdapter adapter, final int position, Activity activity) {

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int windowHeight = size.y;
        int windowWidth = size.x;

        final String tag = "translationX";
        final String tagY = "translationY";

        // For the last page the horizontal offset is negated: with 5 pages and position 4, the
        // pager jumps left and later slides in from the left instead of the right.
        if( Integer.valueOf(adapter.getCount()).equals(position + 1 ) ){
            windowWidth *= -1;
        }

        // The zero-duration animators act as instant jumps between the timed 500 ms drop and the
        // 300 ms slide.
        ObjectAnimator marginY = ObjectAnimator.ofFloat(this, tagY, 0, windowHeight).setDuration(500);
        ObjectAnimator marginX = ObjectAnimator.ofFloat(this, tag, 0, windowWidth).setDuration(0);
        ObjectAnimator marginYDown = ObjectAnimator.ofFloat(this, tagY, windowHeight, 0).setDuration(0);
        ObjectAnimator marginXDown = ObjectAnimator.ofFloat(this, tag, windowWidth, 0).setDuration(300);

        AnimatorSet setup = new AnimatorSet();
        setup.playSequentially(marginYDown, marginXDown);

        AnimatorSet animation = new AnimatorSet();
        animation.playSequentially(marginY, marginX);

        // The entry set is not started here; it is handed to the end listener together with the
        // adapter and position.
        animation.addListener( new EdgePagerAnimEndListener(this, adapter, position, setup) );
        animation.start();
    }

}
