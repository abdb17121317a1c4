/*
 * Drag callback for EdgeViewPager that works like the layout variant: no child is ever captured,
 * and each edge drag start passes its first argument to pager.dragListener.onRowTap if a listener
 * is set.
 */
package com.valrovel.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class EdgePagerDragCallback extends ViewDragHelper.Callback {

    final EdgeViewPager pager;


    EdgePagerDragCallback(EdgeViewPager tEdgeViewPager) {
        pager = tEdgeViewPager;
    }

    public boolean tryCaptureView(View tView, int tPointerId) {
        //Never capture a child view
        return false;
    }

    public void onEdgeDragStarted(int viewDragState, int viewFlags) {
        super.onEdgeDragStarted(viewDragState, viewFlags);

        if (pager.dragListener != null) {
            pager.dragListener.onRowTap(viewDragState);
        }
    }
}
