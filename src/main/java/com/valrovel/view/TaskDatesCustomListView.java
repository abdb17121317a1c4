/*
 * Extends ListView for the date list so that a row can be swiped sideways or dragged, using the
 * same pattern of mode flags as the task list view. A GestureDetector sees each touch first;
 * horizontal swipes then go to a TaskDatesSwipeHelper, and drags go to a DragShadowHelper with
 * edge auto-scrolling. Add/edit and options modes block movement, swipeMode covers a swipe and
 * swipeActive covers a drag. showOptionsRow clears optionsMode itself once the slide-in starts,
 * and blocked events break out of the switch but are still consumed. The first touch point stays
 * in downX/downY until release.
 */
package com.valrovel.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendeno.R;
import com.valrovel.items.DetailViewHolder;

/**
 * ListView для списка дат с поддержкой жестов: свайп и перетаскивание строк.
 */
public class TaskDatesCustomListView extends ListView {

    // ── Слушатели ────────────────────────────────────────────────────────────
    TaskSwipeController    swipeListener;
    TaskSwipeCallback      dragListener;
    TaskRowSelectListener  singleTapListener;
    RowActionListener      doubleTapListener;
    TaskRowLongPressListener longPressListener;

    // ── Перетаскивание ───────────────────────────────────────────────────────
    DragShadowHelper       swipeHandler;

    // ── Режимы ───────────────────────────────────────────────────────────────
    boolean swipeActive      = false;
    /**
     * True while a horizontal swipe is running; it is cleared on release or when beginSwipe
     * refuses the row.
     */
    boolean swipeMode        = false;
    /**
     * Set during a drag once the finger is left of the last eighth of the row, and cleared on
     * release.
     */
    boolean leftEdgeReached  = false;
    boolean addEditMode      = false;
    boolean optionsMode      = false;
    boolean hideOptionsMode  = false;
    boolean checked          = false;

    // ── Координаты ───────────────────────────────────────────────────────────
    int offsetX;
    int scrollOffset;
    /**
     * Together with downY, this holds the first touch point. The pair (0, 0) means nothing
     * recorded, and both go back to 0 on up or cancel.
     */
    int downX;
    int downY;
    int rowWidth;
    /**
     * These are the auto-scroll bands set by updateScrollBounds: above topThreshold the list
     * scrolls up, and below bottomThreshold it scrolls down.
     */
    int topThreshold;
    int bottomThreshold;
    /**
     * Adapter position of the row whose swipe was last started.
     */
    int touchedPosition;
    int swipeStartOffset;

    /**
     * Helper for the swipe in progress; while it is non-null, no new row is looked up.
     */
    TaskDatesSwipeHelper swipeGesture;
    /**
     * Row used by showOptionsRow; its tag must be a DetailViewHolder.
     */
    View                 rowView;

    // ── Разное ───────────────────────────────────────────────────────────────
    int leftMargin = 0;
    int touchSlop;
    private int pendingScrollPosition = -1;

    private GestureDetector gestureDetector;

    // ── Конструктор ──────────────────────────────────────────────────────────
    public TaskDatesCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop       = ViewConfiguration.get(context).getScaledTouchSlop();
        // onTouchEvent offers every event to this detector before its own handling.
        gestureDetector = new GestureDetector(getContext(), new TaskDatesGestureListener(this));
    }

    // ── Установщики слушателей ───────────────────────────────────────────────

    public void setDragListener(TaskSwipeCallback l)           { dragListener       = l; }
    public void setLongPressListener(TaskRowLongPressListener l) { longPressListener = l; }
    public void setSingleTapListener(TaskRowSelectListener l)  { singleTapListener  = l; }
    public void setDoubleTapListener(RowActionListener l)      { doubleTapListener  = l; }
    public void setSwipeListener(TaskSwipeController l)        { swipeListener      = l; }

    public int     getOffsetX()              { return offsetX; }
    public void    setOffsetX(int x)         { offsetX = x;   }

    public boolean getOptionsMode()          { return optionsMode;     }
    public void    setOptionsMode(boolean v) { optionsMode = v;        }

    public boolean getHideOptionsMode()          { return hideOptionsMode; }
    public void    setHideOptionsMode(boolean v) { hideOptionsMode  = v;   }

    public void setAddEditMode(Boolean v)    { addEditMode = v;         }
    public void setSwipeMode(boolean v)      { swipeMode   = v;         }
    public Boolean getIsChecked()            { return checked;           }
    public void    setIsChecked(Boolean v)   { checked     = v;          }

    /**
     * Возвращает true, когда ни одно интерактивное состояние не активно.
     */
    public boolean isNormalMode() {
        // Here swipeActive stands for the drag state; all five flags must be false.
        return !addEditMode && !swipeActive && !swipeMode
                && !optionsMode && !hideOptionsMode;
    }

    /**
     * swipeActive and hideOptionsMode are left unchanged, so isNormalMode may still be false
     * afterwards.
     */
    public void resetModes() {
        optionsMode  = false;
        swipeMode    = false;
        addEditMode  = false;
    }

    // ── Показ строки действий ────────────────────────────────────────────────

    public void showOptionsRow() {
        // Runs only in optionsMode. rowView must be non-null and tagged with a DetailViewHolder.
        if (optionsMode) {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            // New MATCH_PARENT params drop any earlier margin on the row and keep only leftMargin.
            lp.leftMargin = leftMargin;

            DetailViewHolder holder = (DetailViewHolder) rowView.getTag();
            holder.row.setLayoutParams(lp);
            holder.taskName.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.arrowChildrenCount.setVisibility(View.VISIBLE);
            holder.icons.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.listButton.setVisibility(View.GONE);
            holder.dateButton.setVisibility(View.GONE);
            holder.alertButton.setVisibility(View.GONE);
            rowView.setTag(holder);

            // The 300 ms duration overrides the resource's own value; the background turns white
            // before the slide-in.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.left_slide_in);
            anim.setDuration(300);
            anim.setAnimationListener(new ListAnimationListener(this));
            rowView.findViewById(R.id.linearLayoutTaskRowSwipe)
                    .setBackgroundColor(getResources().getColor(android.R.color.white));
            rowView.findViewById(R.id.linearLayoutTaskRowSwipe).startAnimation(anim);
            // optionsMode is cleared as soon as the animation starts, so the next touch is no
            // longer blocked by the options check.
            optionsMode = false;
        }
    }

    // ── Прокрутка ────────────────────────────────────────────────────────────

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (pendingScrollPosition != -1) {
            int pos          = pendingScrollPosition;
            pendingScrollPosition = -1;
            smoothScrollToPositionFromTop(pos, 0,
                    (pos - (getFirstVisiblePosition() + 1) + 1) * 120);
        }
    }

    // ── Обработка касаний ────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the detector consumes the event, only ListView's handling runs and the swipe and drag
        // code is skipped.
        if (gestureDetector.onTouchEvent(event))
            return super.onTouchEvent(event);

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {

            // ── ACTION_MOVE / ACTION_DOWN ─────────────────────────────────────
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                // Blocked modes break out of the switch, which still ends in return true, so the
                // event is consumed without scrolling.
                if (addEditMode || optionsMode || hideOptionsMode) break;

                // Only the first event of a gesture sets the origin, since (0, 0) means "not
                // recorded".
                if (downX == 0 && downY == 0) { downX = x; downY = y; }

                if (swipeGesture == null && swipeHandler == null) {
                    int pos = pointToPosition(x, y);
                    // Touches on a divider or below the last row get normal ListView handling.
                    if (pos == INVALID_POSITION) return super.onTouchEvent(event);

                    View row = getChildAt(pos - getFirstVisiblePosition());
                    rowWidth = row.getWidth();

                    // Example: down at (60, 400) and now at (40, 410) gives |dx| 20 > 10 and dy 10
                    // < 50, but 20 is not more than 2 × 10, so it is not a swipe. Starts within
                    // the leftmost 25 px never count.
                    boolean horizontalSwipe =
                            downX > 25
                            && Math.abs(x - downX) > 10
                            && Math.abs(y - downY) < 50
                            && Math.abs(x - downX) > Math.abs(y - downY) * 2;

                    if (horizontalSwipe) {
                        if (optionsMode && touchedPosition == pos) return false;

                        swipeMode = true;
                        touchedPosition = pos;
                        swipeGesture    = new TaskDatesSwipeHelper(this);

                        // If beginSwipe refuses the row, the swipe state is rolled back and
                        // ListView gets the event.
                        if (!swipeGesture.beginSwipe(x, y, row)) {
                            swipeMode    = false;
                            swipeGesture = null;
                            return super.onTouchEvent(event);
                        }
                    }
                }

                // Movement is applied only when the active helper has its matching listener;
                // otherwise ListView scrolls normally.
                if ((swipeGesture != null && swipeListener != null)
                        || (swipeHandler != null && dragListener != null)) {
                    if (swipeMode) {
                        // deltaX is the event's raw screen X minus downX.
                        float deltaX = event.getRawX() - downX;
                        swipeGesture.moveSwipe(x, deltaX);
                    }
                    // Example with rowWidth 640: the limit is 640 − 80 = 560, so x below 560 sets
                    // leftEdgeReached until release.
                    if (swipeActive) {
                        if (x < rowWidth - (rowWidth / 8))
                            leftEdgeReached = true;
                        // Auto-scroll runs only while the helper reports a valid target position.
                        swipeHandler.drag(x, y);
                        if (swipeHandler.getTargetPosition() != INVALID_POSITION)
                            autoScroll(y);
                    }
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            }

            // ── ACTION_UP / ACTION_CANCEL ────────────────────────────────────
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Releasing in add/edit or hide-options mode just clears the origin; the final
                // return still consumes the event.
                if (addEditMode || hideOptionsMode) {
                    downX = downY = 0;
                    break;
                }

                // optionsMode alone also keeps the release here, so it does not reach ListView as
                // a click.
                if ((swipeGesture != null && swipeListener != null)
                        || (swipeHandler != null && dragListener != null)
                        || optionsMode || hideOptionsMode) {
                    if (swipeMode) {
                        float deltaX = event.getRawX() - downX;
                        // Unlike the move branch, no clamping is done here; deltaX again uses
                        // getRawX.
                        swipeGesture.endSwipe(x, deltaX);
                        swipeMode = false;
                    }
                    if (swipeActive) {
                        // The drag listener gets the drop point before the helper is stopped and
                        // detached.
                        dragListener.onSwipeEnd(x, y);
                        swipeHandler.stopDrag();
                        swipeHandler   = null;
                        swipeActive    = false;
                        leftEdgeReached = false;
                    }
                    // Clearing the origin lets the next gesture record a new down point.
                    downX = downY = 0;
                } else {
                    downX = downY = 0;
                    return super.onTouchEvent(event);
                }
                break;
            }
        }
        return true;
    }

    // ── Геометрия и авто-прокрутка ───────────────────────────────────────────

    public int getPositionAt(int x, int y) {
        // Points above the list map to the first visible row.
        if (y < 0) return getFirstVisiblePosition();

        Rect rect = new Rect();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // After the loop, rect holds the last child's bounds for the below-last-row test. With
            // no children it stays empty, so the result is INVALID_POSITION.
            getChildAt(i).getHitRect(rect);
            if (rect.contains(x, y)) return i + getFirstVisiblePosition();
        }
        if (x >= rect.left && x < rect.right && y >= rect.bottom)
            return -2;
        return INVALID_POSITION;
    }

    private void updateScrollBounds(int y) {
        int h = getHeight();
        // Example with height 1200: any y of 400 or more sets topThreshold to 400, and any y up to
        // 800 sets bottomThreshold to 800. Otherwise the previous value stays, starting at 0.
        if (y >= h / 3) topThreshold    = h / 3;
        if (y <= h * 2 / 3) bottomThreshold = h * 2 / 3;
    }

    private void autoScroll(int y) {
        updateScrollBounds(y);
        int h = getHeight(), scrollBy = 0;
        // With height 1200 and bottomThreshold 800, y above 1000 scrolls 16 px and 801–1000
        // scrolls 4 px. With topThreshold 400, y below 200 scrolls −16 px and 200–399 scrolls −4
        // px.
        if (y > bottomThreshold)
            scrollBy = y > (bottomThreshold + h) / 2 ? 16 : 4;
        else if (y < topThreshold)
            scrollBy = y < topThreshold / 2 ? -16 : -4;

        if (scrollBy != 0) {
            // The row at mid-height is moved scrollBy pixels up; a miss on a divider retries 64 px
            // plus a divider lower, and a second miss gives a null child and no scroll.
            int midPos = pointToPosition(0, h / 2);
            if (midPos == INVALID_POSITION)
                midPos = pointToPosition(0, h / 2 + getDividerHeight() + 64);
            View midRow = getChildAt(midPos - getFirstVisiblePosition());
            if (midRow != null)
                setSelectionFromTop(midPos, midRow.getTop() - scrollBy);
        }
    }

    /**
     * Takes index 0 of getLocationInWindow, the left edge in window coordinates.
     */
    final int getAbsoluteLeft() {
        int[] coords = new int[2];
        getLocationInWindow(coords);
        return coords[0];
    }
}
