/*
 * Shows a floating bitmap copy of a task row in its own window while the row is dragged. startDrag
 * snapshots the row, records where the finger grabbed it and adds the copy to the WindowManager.
 * updateDrag moves the copy with the finger and reports the point to the list's dragListener, and
 * stopDrag removes it and frees the bitmap. computeTargetPosition uses the last two touch y values
 * to pick the list position under the dragged row.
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

class TaskCustomDragShadow {

    final TaskCustomListView listView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private Context context;
    private ImageView imageView;
    private Bitmap bitmap;
    private int grabOffsetX;
    private int grabOffsetY;
    private int rowTopOffset;
    private int rowHeight;

    private int touchY;
    /**
     * Only the sign of touchY minus prevY is used, to tell dragging down from dragging up.
     */
    private int prevY;

    public TaskCustomDragShadow(TaskCustomListView tTaskCustomListView, Context tContext) {
        listView = tTaskCustomListView;
        context = tContext;
        windowManager = (WindowManager)tContext.getSystemService("window");
    }

    public void startDrag(int tPositionX, int tPositionY, int tAbsoluteLeft, int tGrabOffsetY, View tRowView) {
        //Notify the drag listener that the row is being dragged
        if (listView.dragListener != null) {
            listView.dragListener.onSwipeRelease(tPositionX, tPositionY, tRowView);
        }
        touchY = tPositionY;
        prevY = tPositionY;
        grabOffsetX = tAbsoluteLeft;
        grabOffsetY = tGrabOffsetY;
        rowTopOffset = tPositionY - tRowView.getTop();
        rowHeight = tRowView.getHeight();
        
        imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.list_item_drag);
        tRowView.setDrawingCacheEnabled(true);
        tRowView.findViewById(R.id.linearLayoutTaskRow).setLeft(0);
        bitmap = Bitmap.createBitmap(tRowView.getDrawingCache());
        imageView.setImageBitmap(bitmap);
        layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = (grabOffsetX + tPositionX + tRowView.getLeft() - tPositionX / 2);
        // This converts the row's top to screen y. With a touch at 300 on a row whose top is 260
        // (rowTopOffset 40) and a grabOffsetY of 80 (raw minus local y), y = 260 + 80 = 340.
        layoutParams.y = (tPositionY - rowTopOffset) + grabOffsetY;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        windowManager.addView(imageView, layoutParams);
   }

    public void updateDrag(int tPositionX, int tPositionY) {
        prevY = touchY;
        touchY = tPositionY;
        // The row's left edge is not added here. x is grabOffsetX plus the touch x minus its
        // integer half: x 201 gives grabOffsetX + 101.
        layoutParams.x = (grabOffsetX + tPositionX - tPositionX / 2);
        layoutParams.y = (tPositionY - rowTopOffset) + grabOffsetY;
        windowManager.updateViewLayout(imageView, layoutParams);

        listView.dragListener.onItemSwipe(tPositionX, tPositionY);
    }

    public void stopDrag() {
        // Both fields are nulled, so a second stopDrag call does nothing.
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

    public int computeTargetPosition() {
        //Probe below or above the row's middle depending on the drag direction
        int tOffset = ((int)((touchY - rowTopOffset) + ((2F + Math.signum(touchY - prevY)) * rowHeight) / 2F));
        int tCurrentPosition = listView.getPositionAt(0, tOffset);
        if (tCurrentPosition >= 0) {
            // unusedOffsetB is set to the long-pressed position by TaskCustomGestureListener. A
            // hit at or after it drops by one, so 5 becomes 4 when it is 3, while -1 from a miss
            // is returned unchanged.
            if (tCurrentPosition >= listView.unusedOffsetB) {
                tCurrentPosition--;
            }
        }
        return tCurrentPosition;
    }
}
