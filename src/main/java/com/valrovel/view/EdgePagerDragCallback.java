package com.valrovel.view;

import android.support.v4.widget.ap;
import android.view.View;

class EdgePagerDragCallback extends ap {

    final EdgeViewPager pager;


    EdgePagerDragCallback(EdgeViewPager tEdgeViewPager) {
        pager = tEdgeViewPager;
    }

    public boolean a(View tView, int tPointerId) {
        //Never capture a child view
        return false;
    }

    /**
     * super runs first. The first argument reaches onRowTap, so the listener gets that value and
     * not a row index.
     */
    public void b(int viewDragState, int viewFlags) {
        super.b(viewDragState, viewFlags);

        if (pager.dragListener != null) {
            pager.dragListener.onRowTap(viewDragState);
        }
    }
}
