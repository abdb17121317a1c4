/*
 * Drag callback for EdgeRelativeLayout that refuses to capture any child, so ViewDragHelper only
 * reports edge drags. Each edge drag start passes its first argument, which ViewDragHelper
 * supplies as edge flags, to the owner's dragListener.onRowTap when one is set.
 */
package com.valrovel.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class EdgeLayoutDragCallback extends ViewDragHelper.Callback {

    final EdgeRelativeLayout owner;


    EdgeLayoutDragCallback(EdgeRelativeLayout tEdgeRelativeLayout) {
        owner = tEdgeRelativeLayout;
    }

    public boolean tryCaptureView(View tView, int tPointerId) {
        //Never capture a child view
        return false;
    }

    public void onEdgeDragStarted(int viewDragState, int viewFlags) {
        super.onEdgeDragStarted(viewDragState, viewFlags);

        if (owner.dragListener != null) {
            owner.dragListener.onRowTap(viewDragState);
        }
    }
}
