/*
 * Shows a floating bitmap copy of a long-pressed list row in its own window, moves it with the
 * finger, and works out which list position the drag points at. startDrag must run first: it
 * snapshots the row, records the touch offsets and adds the window. drag then moves that window
 * and passes each move to the list's dragListener, and getTargetPosition reads the last two Y
 * values. stopDrag removes the window and frees the bitmap, and it reads the owning list's
 * dragListener and swipeStartOffset directly.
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

class DragShadowHelper {

	final TaskDatesCustomListView listView;

	private Bitmap dragBitmap;

	private ImageView dragView;

	private int downX;
	
	private int downY;
	
	private int currentY;

	private int lastY;

	private int offsetY;

	private int itemHeight;

	private WindowManager windowManager;

	private WindowManager.LayoutParams dragParams;
	
	private Context context;

	public DragShadowHelper(final TaskDatesCustomListView listView, final Context context) {
		this.listView = listView;
		this.context = context;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void startDrag(int x, int y, int startX, int startY, View rowView) {
		if (listView.dragListener != null) {
			listView.dragListener.onSwipeRelease(x, y, rowView);
		}
		currentY = y;
		lastY = y;
		this.downX = startX;
		this.downY = startY;
		// Distance from the row's top to the touch point; subtracting it later keeps the shadow's
		// top level with the row's top rather than with the finger.
		offsetY = y - rowView.getTop();
		itemHeight = rowView.getHeight();

		dragView = new ImageView(context);
		dragView.setBackgroundResource(R.drawable.list_item_drag);

		rowView.setDrawingCacheEnabled(true);
		rowView.findViewById(R.id.linearLayoutTaskRow).setLeft(0);
		dragBitmap = Bitmap.createBitmap(rowView.getDrawingCache());
		dragView.setImageBitmap(dragBitmap);

		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = downX + 25;
		// startY is the list's screen offset, so y - offsetY + downY is the row's top in screen
		// coordinates; drag reuses the same formula.
		dragParams.y = y - offsetY + downY;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so touches keep going to the list underneath; the
		// layout flags let the window be placed by raw screen coordinates.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;

		windowManager.addView(dragView, dragParams);
	}

	public void drag(int x, int y) {
		lastY = currentY;
		currentY = y;
		dragParams.x = downX + 25;
		dragParams.y = y - offsetY + downY;
		windowManager.updateViewLayout(dragView, dragParams);
		listView.dragListener.onItemSwipe(x, y);
	}

	public void stopDrag() {
		if (dragView != null) {
			// The view is removed at once and its image cleared before the bitmap is recycled, so
			// it never draws a recycled bitmap; the null checks let stopDrag run more than once.
			windowManager.removeViewImmediate(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}
	
	/**
	 * The probe sits half, one or one and a half row heights below the row top when moving up,
	 * still or down; e.g. currentY 300, offsetY 20, height 80, moving down gives 280 + 3 * 80 / 2
	 * = 400.
	 */
	public int getTargetPosition() {
		// probe point moves with the drag direction within the dragged item
		int targetY = (int) (currentY - offsetY
				+ (Math.signum(currentY - lastY) + 2.0F) * itemHeight / 2.0F);
		int targetPosition = listView.getPositionAt(0, targetY);
		if (targetPosition >= 0
				&& targetPosition >= listView.swipeStartOffset) {
			targetPosition -= 1;
		}
		return targetPosition;
	}
}
