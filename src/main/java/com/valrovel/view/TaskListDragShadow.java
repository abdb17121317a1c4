/*
 * Shows a floating bitmap copy of a task-list row in its own window during a vertical drag.
 * startDrag snapshots the row and adds the copy at the row's screen position.
 * computeTargetPosition(y) records each new touch y and returns the list position under the
 * dragged row. updateDrag takes no arguments and moves the copy to the y that
 * computeTargetPosition last recorded, so it must follow that call. stopDrag removes the window
 * and frees the bitmap.
 */
package com.valrovel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendeno.R;

class TaskListDragShadow {

    final TaskListCustomListView listView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private Context context;
    private ImageView imageView;
    private Bitmap bitmap;
    private int grabOffset;
    private int rowTopOffset;
    private int rowHeight;

    private int touchY;
    private int prevY;

    public TaskListDragShadow(TaskListCustomListView tTaskListCustomListView, Context tContext) {
        listView = tTaskListCustomListView;
        context = tContext;
        windowManager = (WindowManager)tContext.getSystemService("window");
    }

    public void startDrag(int tPosition, int tGrabOffset, View tRowView) {
        touchY = tPosition;
        prevY = tPosition;
        grabOffset = tGrabOffset;
        // Example: a touch at y 300 on a row whose top is 260 gives rowTopOffset 40; with a
        // grabOffset of 80 (raw minus local y), the window's y is 340.
        rowTopOffset = tPosition - tRowView.getTop();
        rowHeight = tRowView.getHeight();
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.list_item_drag);
        tRowView.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(tRowView.getDrawingCache());
        imageView.setImageBitmap(bitmap);
        layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = 1000;
        // x stays 0 here and in updateDrag, so the copy only follows the finger vertically.
        layoutParams.x = 0;
        layoutParams.y = (tPosition - rowTopOffset) + grabOffset;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        windowManager.addView(imageView, layoutParams);
   }

    public void updateDrag() {
        layoutParams.x = 0;
        layoutParams.y = (touchY - rowTopOffset) + grabOffset;
        windowManager.updateViewLayout(imageView, layoutParams);
    }

    public void stopDrag() {
        // Both fields are nulled, so repeated stopDrag calls do nothing.
        if (imageView != null) {
            windowManager.removeViewImmediate(imageView);
            imageView.setImageDrawable(null);
            imageView = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int computeTargetPosition(int tPosition) {
        prevY = touchY;
        touchY = tPosition;
        //Probe below or above the row's middle depending on the drag direction
        int tOffset = ((int)((tPosition - rowTopOffset) + ((2F + Math.signum(tPosition - prevY)) * rowHeight) / 2F));
        int tCurrentPosition = listView.getPositionAt(0, tOffset);
        if (tCurrentPosition >= 0) {
            // dragStartPosition is the long-pressed position set by TaskListGestureListener. Hits
            // at or after it drop by one, so 5 becomes 4 when it is 3, and -1 passes through
            // unchanged.
            if (tCurrentPosition >= listView.dragStartPosition) {
                tCurrentPosition--;
            }
        }
        return tCurrentPosition;
    }
}
