/*
 * Extends ListView so that a row can be swiped sideways or dragged with a shadow, while a
 * GestureDetector sees every touch first in onTouchEvent. A set of boolean modes decides what each
 * touch does: add/edit and options modes swallow movement, swipeMode sends moves to a
 * TaskRowSwipeHelper, and dragMode sends them to a TaskCustomDragShadow and triggers edge
 * auto-scrolling. The first down point is kept in downX/downY until the finger lifts, and swipe
 * distances are measured against it. A swipe or drag only advances when its matching listener has
 * been set through the setters.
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
 * Основной ListView с поддержкой жестов: свайп, перетаскивание,
 * долгое нажатие, одно- и двойное нажатие.
 */
public class TaskCustomListView extends ListView {

    // ── Слушатели ────────────────────────────────────────────────────────────
    TaskSwipeController    swipeListener;
    TaskSwipeCallback      dragListener;
    TaskRowSelectListener  singleTapListener;
    RowActionListener      doubleTapListener;
    TaskRowLongPressListener longPressListener;

    // ── Состояние перетаскивания ─────────────────────────────────────────────
    TaskCustomDragShadow   rowSwipeHandler;

    // ── Режимы ───────────────────────────────────────────────────────────────
    boolean dragMode            = false;
    /**
     * True while a horizontal swipe detected in onTouchEvent is running; it is cleared on release
     * or when beginSwipe refuses the row.
     */
    boolean swipeMode           = false;
    boolean addEditMode         = false;
    boolean optionsMode         = false;
    boolean hideOptionsMode     = false;
    /**
     * Set during a drag once the finger moves left of the last eighth of the row width, and kept
     * until the drag is released.
     */
    boolean leftEdgeReached     = false;

    // ── Кнопки действий при свайпе ───────────────────────────────────────────
    boolean swipeDeleteButtonVisible = false;
    boolean swipeListButtonVisible   = false;
    boolean swipeDateButtonVisible   = false;
    boolean swipeAlertButtonVisible  = false;

    // ── Координаты и геометрия ───────────────────────────────────────────────
    int downX;
    /**
     * Together with downX, this holds the first touch point of the gesture. The pair (0, 0) means
     * that nothing has been recorded yet, and both are reset to 0 on up or cancel.
     */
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
    int unusedOffsetA;
    int unusedOffsetB;

    /**
     * Helper for the swipe in progress. It is created when a horizontal swipe is detected, and no
     * new row is looked up while it is non-null.
     */
    TaskRowSwipeHelper swipeGesture;
    /**
     * Row that showOptionsRow works on; its tag must be a DetailViewHolder.
     */
    View               rowView;

    // ── Разные поля ──────────────────────────────────────────────────────────
    int leftMargin   = 0;
    int touchSlop;                       // порог распознавания жеста из ViewConfiguration
    private int pendingScrollPosition = -1;

    private GestureDetector gestureDetector;

    // ── Конструктор ──────────────────────────────────────────────────────────
    // Вызывается XML-инфлейтером при объявлении в layout
    public TaskCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop       = ViewConfiguration.get(context).getScaledTouchSlop();
        // The detector is built once per view, and onTouchEvent offers it every event before doing
        // its own handling.
        gestureDetector = new GestureDetector(getContext(), new TaskCustomGestureListener(this));
    }

    // ── Установщики слушателей ───────────────────────────────────────────────

    public void setSwipeDeleteButtonVisible(boolean v) { swipeDeleteButtonVisible = v; }
    public void setSwipeListButtonVisible(boolean v)   { swipeListButtonVisible   = v; }
    public void setSwipeDateButtonVisible(boolean v)   { swipeDateButtonVisible   = v; }
    public void setSwipeAlertButtonVisible(boolean v)  { swipeAlertButtonVisible  = v; }
    public void setDragListener(TaskSwipeCallback l)   { dragListener        = l; }
    public void setLongPressListener(TaskRowLongPressListener l) { longPressListener = l; }
    public void setSingleTapListener(TaskRowSelectListener l)    { singleTapListener = l; }
    public void setDoubleTapListener(RowActionListener l)        { doubleTapListener = l; }
    public void setSwipeListener(TaskSwipeController l)          { swipeListener     = l; }

    // ── Геттеры и сеттеры режимов ────────────────────────────────────────────

    public boolean getOptionsMode()    { return optionsMode;     }
    public void setOptionsMode(boolean v)  { optionsMode = v;      }

    public boolean getHideOptionsMode()    { return hideOptionsMode; }
    public void setHideOptionsMode(boolean v)  { hideOptionsMode = v; }

    public void setAddEditMode(boolean v)  { addEditMode = v;      }
    public void setSwipeMode(boolean v)    { swipeMode   = v;      }

    /**
     * Возвращает true, когда список находится в «обычном» режиме (ни один
     * интерактивный элемент не активен), что позволяет разрешить клики.
     */
    public boolean isNormalMode() {
        return !addEditMode && !dragMode && !swipeMode
                && !optionsMode && !hideOptionsMode;
    }

    /**
     * Only optionsMode, swipeMode and addEditMode are cleared. dragMode and hideOptionsMode keep
     * their values, so isNormalMode can still return false after a reset.
     */
    public void resetModes() {
        optionsMode  = false;
        swipeMode    = false;
        addEditMode  = false;
    }

    // ── Показ строки действий поверх строки элемента ─────────────────────────

    /**
     * Плавно разворачивает панель действий (иконки) на строке {@link #rowView}
     * с помощью анимации сдвига влево.
     */
    public void showOptionsRow() {
        // Does nothing unless optionsMode is set. rowView must be non-null and tagged with a
        // DetailViewHolder, otherwise the cast or the field access fails.
        if (optionsMode) {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            // The fresh MATCH_PARENT params replace the row's current layout params, so any
            // earlier margin is dropped in favour of leftMargin.
            lp.leftMargin = leftMargin;

            DetailViewHolder holder = (DetailViewHolder) rowView.getTag();
            holder.row.setLayoutParams(lp);
            // Restores the normal row content and hides all four swipe action buttons.
            holder.taskName.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.arrowChildrenCount.setVisibility(View.VISIBLE);
            holder.icons.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.listButton.setVisibility(View.GONE);
            holder.dateButton.setVisibility(View.GONE);
            holder.alertButton.setVisibility(View.GONE);
            rowView.setTag(holder);

            // The 300 ms set here overrides the duration from the animation resource. The
            // background is made white before the slide-in starts.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.left_slide_in);
            anim.setDuration(300);
            anim.setAnimationListener(new TaskCustomAnimationListener(this));
            rowView.findViewById(R.id.linearLayoutTaskRowSwipe)
                    .setBackgroundColor(getResources().getColor(android.R.color.white));
            rowView.findViewById(R.id.linearLayoutTaskRowSwipe).startAnimation(anim);
        }
    }

    // ── Прокрутка ────────────────────────────────────────────────────────────

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (pendingScrollPosition != -1) {
            int pos          = pendingScrollPosition;
            pendingScrollPosition = -1;
            int visibleCount = getFirstVisiblePosition() + 1;
            smoothScrollToPositionFromTop(pos, 0, (pos - visibleCount + 1) * 120);
        }
    }

    // ── Обработка касаний ────────────────────────────────────────────────────

    /**
     * Сначала событие передаётся {@link GestureDetector}; если он его не
     * обработал, обрабатываются горизонтальный свайп строки
     * ({@link #swipeListener}) и перетаскивание ({@link #dragListener}).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports the event as consumed, only ListView's own handling runs, and
        // none of the swipe or drag logic below sees the event.
        if (gestureDetector.onTouchEvent(event))
            return super.onTouchEvent(event);

        int x = (int) event.getX();
        int y = (int) event.getY();

        // DOWN and MOVE share one branch, so the same detection runs on the first touch and on
        // every move.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                // In add/edit or options modes the event is consumed, so the list neither scrolls
                // nor swipes.
                if (addEditMode || optionsMode || hideOptionsMode) return true;

                // Because (0, 0) marks "not recorded", only the first event of a gesture sets the
                // origin. A touch that starts exactly at the view's top-left corner counts as
                // unrecorded.
                if (downX == 0 && downY == 0) { downX = x; downY = y; }

                if (swipeGesture == null && rowSwipeHandler == null) {
                    int pos = pointToPosition(x, y);
                    // Touches on a divider or below the last row fall back to normal ListView
                    // handling.
                    if (pos == INVALID_POSITION) return super.onTouchEvent(event);

                    // Converts the adapter position to a child index: position 12 with first
                    // visible 9 gives child 3.
                    View row = getChildAt(pos - getFirstVisiblePosition());
                    rowWidth = row.getWidth();

                    // Example: down at (100, 200) and now at (130, 205) gives dx 30 > 10, dy 5 <
                    // 50 and 30 > 10, so it is a swipe. At (115, 208), dx 15 is not more than 2 ×
                    // 8 = 16, so it is not. The downX > 25 test ignores gestures that start in the
                    // leftmost 25 px.
                    boolean horizontalSwipe =
                            downX > 25
                            && Math.abs(x - downX) > 10
                            && Math.abs(y - downY) < 50
                            && Math.abs(x - downX) > Math.abs(y - downY) * 2;

                    if (horizontalSwipe) {
                        if ((optionsMode || hideOptionsMode) && touchedPosition == pos)
                            return false;

                        swipeMode = true;
                        touchedPosition = pos;
                        swipeGesture    = new TaskRowSwipeHelper(this);

                        // If beginSwipe refuses the row, the swipe state set just above is rolled
                        // back and the event goes to ListView as an ordinary touch.
                        if (!swipeGesture.beginSwipe(x, y, row)) {
                            swipeMode    = false;
                            swipeGesture = null;
                            return super.onTouchEvent(event);
                        }
                    }
                }

                // A move is applied only if a swipe helper has a swipe listener or a drag shadow
                // has a drag listener; otherwise ListView scrolls as usual.
                if ((swipeGesture != null && swipeListener != null)
                        || (rowSwipeHandler != null && dragListener != null)) {
                    if (swipeMode) {
                        // deltaX is signed and negative when the finger is left of the first touch
                        // point.
                        float deltaX = x - downX;
                        swipeGesture.onSwipeMove(x, deltaX);
                    }
                    // Worked example with rowWidth 800: the limit is 800 − 800/8 = 700, so any x
                    // below 700 sets leftEdgeReached.
                    if (dragMode) {
                        // Касание левее последней восьмой части ширины строки
                        if (x < rowWidth - (rowWidth / 8))
                            leftEdgeReached = true;
                        // The shadow follows the finger, but auto-scroll runs only while
                        // computeTargetPosition finds a valid drop position.
                        rowSwipeHandler.updateDrag(x, y);
                        if (rowSwipeHandler.computeTargetPosition() != INVALID_POSITION)
                            autoScroll(y);
                    }
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Releasing in add/edit or hide-options mode clears the origin and consumes the
                // event.
                if (addEditMode || hideOptionsMode) {
                    downX = downY = 0;
                    return true;
                }

                // optionsMode alone also keeps the release here, so a lift while options are shown
                // is consumed instead of reaching ListView as a click.
                if ((swipeGesture != null && swipeListener != null)
                        || (rowSwipeHandler != null && dragListener != null)
                        || optionsMode || hideOptionsMode) {
                    if (swipeMode) {
                        // A finger released past the left edge gives a negative x. Clamping it to
                        // 0 limits deltaX to −downX.
                        if (x < 0) x = 0;
                        float deltaX = x - downX;
                        swipeGesture.onSwipeRelease(x, deltaX);
                        swipeMode = false;
                    }
                    if (dragMode) {
                        // The drag listener receives the drop point before the shadow is stopped
                        // and the drag state is cleared.
                        dragListener.onSwipeEnd(x, y);
                        rowSwipeHandler.stopDrag();
                        rowSwipeHandler = null;
                        dragMode        = false;
                        leftEdgeReached = false;
                    }
                    // Resetting the origin lets the next gesture record a fresh down point.
                    downX = downY = 0;
                } else {
                    downX = downY = 0;
                    return super.onTouchEvent(event);
                }
                break;
            }
        }
        // Events handled above are consumed and not passed to ListView.
        return true;
    }

    // ── Геометрия и авто-прокрутка ───────────────────────────────────────────

    public boolean isLeftEdgeReached() { return leftEdgeReached; }

    /**
     * Находит позицию элемента под точкой (x, y).
     * Возвращает -2, если точка ниже последней строки, иначе
     * {@link #INVALID_POSITION}, если под точкой нет строки.
     */
    public int getPositionAt(int x, int y) {
        // Points above the list map to the first visible row.
        if (y < 0) return getFirstVisiblePosition();

        Rect rect = new Rect();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // After the loop, rect still holds the last child's hit rect, which the below-last-row
            // test uses. With no children it stays empty, and the result is INVALID_POSITION.
            getChildAt(i).getHitRect(rect);
            if (rect.contains(x, y)) return i + getFirstVisiblePosition();
        }

        // Точка под последней строкой
        if (x >= rect.left && x < rect.right && y >= rect.bottom)
            return -2;

        return INVALID_POSITION;
    }

    private void updateScrollBounds(int y) {
        // Example with height 900: any y from 300 upward sets topThreshold to 300, and any y up to
        // 600 sets bottomThreshold to 600. The values are only assigned here, so until such a y is
        // seen they keep their last value, which starts at 0.
        int h = getHeight();
        if (y >= h / 3) topThreshold    = h / 3;
        if (y <= h * 2 / 3) bottomThreshold = h * 2 / 3;
    }

    /**
     * Прокручивает список вверх или вниз, когда перетаскиваемый элемент
     * находится у верхней или нижней границы видимой области.
     */
    private void autoScroll(int y) {
        updateScrollBounds(y);

        int h = getHeight(), scrollBy = 0;
        // With height 900 and bottomThreshold 600, a y above 750 scrolls 16 px per event and a y
        // of 601–750 scrolls 4 px. With topThreshold 300, a y below 150 scrolls −16 px and 150–299
        // scrolls −4 px.
        if (y > bottomThreshold)
            scrollBy = y > (bottomThreshold + h) / 2 ? 16 : 4;
        else if (y < topThreshold)
            scrollBy = y < topThreshold / 2 ? -16 : -4;

        if (scrollBy != 0) {
            // The scroll is done by re-placing the row at mid-height scrollBy pixels higher (lower
            // when negative) through setSelectionFromTop.
            int midPos = pointToPosition(0, h / 2);
            // If mid-height falls on a divider, a point a divider plus 64 px lower is tried. If
            // that also misses, the child index is out of range, getChildAt returns null and
            // nothing scrolls.
            if (midPos == INVALID_POSITION)
                midPos = pointToPosition(0, h / 2 + getDividerHeight() + 64);

            View midRow = getChildAt(midPos - getFirstVisiblePosition());
            if (midRow != null)
                setSelectionFromTop(midPos, midRow.getTop() - scrollBy);
        }
    }

    /** Возвращает абсолютную позицию по X левого края ListView в окне. */
    final int getAbsoluteLeft() {
        int[] coords = new int[2];
        getLocationInWindow(coords);
        return coords[0];
    }
}
