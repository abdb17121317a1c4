/*
 * Extends ListView so that rows can be reordered by dragging. While a TaskListDragShadow is
 * attached, each down or move asks it for a target position; when that target changes, a gap is
 * opened by enlarging one row and shrinking the dragged row to 1 px, and the list auto-scrolls
 * near its edges. On release, the drop listener receives the start and target positions, the
 * shadow is stopped and detached, and all row heights return to WRAP_CONTENT. Without a shadow or
 * a drop listener, touches behave as in a plain ListView once the GestureDetector and the disabled
 * flag have been checked.
 */
package com.valrovel.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendeno.R;

/**
 * ListView списка СПИСОК ЗАДАЧ с поддержкой перетаскивания строк.
 * <p>
 * При перетаскивании строки раздвигаются, освобождая место для вставки.
 */
public class TaskListCustomListView extends ListView {

    // ── Слушатели ────────────────────────────────────────────────────────────
    private TaskDragMoveListener  dropListener;
    TaskRowSelectListener         singleTapListener;
    RowActionListener             doubleTapListener;
    TaskRowLongPressListener      longPressListener;

    // ── Перетаскивание ───────────────────────────────────────────────────────
    TaskListDragShadow            dragHandler;
    int                           currentPosition;  // текущая позиция «дырки»
    /**
     * Adapter position where the drag began. It is the source passed to onDragMove and identifies
     * the row collapsed to 1 px.
     */
    int                           dragStartPosition;

    // ── Режимы ───────────────────────────────────────────────────────────────
    boolean disabled = false;
    boolean dragging = false;

    // ── Авто-прокрутка ───────────────────────────────────────────────────────
    int topBound;
    int bottomBound;
    int touchSlop;

    private GestureDetector gestureDetector;

    // ── Конструктор ──────────────────────────────────────────────────────────
    public TaskListCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop       = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), new TaskListGestureListener(this));
    }

    // ── Обновление адаптера ───────────────────────────────────────────────────

    /**
     * Заменяет адаптер, сохраняя текущую позицию прокрутки.
     *
     * @param adapter новый адаптер
     */
    public void setAdapterAndInvalidate(ListAdapter adapter) {
        int firstPos = getFirstVisiblePosition();
        View top     = getChildAt(0);
        // setAdapter resets the scroll, so the first visible position and its pixel offset are
        // saved beforehand. Example: first 7 with top −35 is restored by setSelectionFromTop(7,
        // −35).
        int topY     = (top != null) ? top.getTop() : 0;

        setAdapter(adapter);
        invalidate();
        setSelectionFromTop(firstPos, topY);
    }

    // ── Установщики слушателей ───────────────────────────────────────────────

    public void setDropListener(TaskDragMoveListener l)        { dropListener      = l; }
    public void setLongPressListener(TaskRowLongPressListener l) { longPressListener  = l; }
    public void setSingleTapListener(TaskRowSelectListener l)  { singleTapListener = l; }
    public void setDoubleTapListener(RowActionListener l)      { doubleTapListener = l; }

    public void    setDisabled(boolean v)   { disabled = v;  }
    public boolean getIsDisabled()          { return disabled; }

    // ── Обработка касаний ────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A consumed gesture or a disabled list swallows the event entirely, so a disabled list
        // does not even scroll.
        if (gestureDetector.onTouchEvent(event) || disabled)
            return true;

        // With no drag in progress, or no listener to receive the drop, the event gets ordinary
        // ListView handling.
        if (dragHandler == null || dropListener == null) {
            return super.onTouchEvent(event);
        }

        // The action is kept so the branch below can tell DOWN from MOVE.
        int action = event.getAction();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                int y = (int) event.getY();
                // The target is computed from y before updateDrag moves the shadow.
                int newPos = dragHandler.computeTargetPosition(y);
                dragHandler.updateDrag();
                // Only values above −1 are accepted, so INVALID_POSITION (−1) and −2 leave
                // currentPosition and the gap unchanged.
                if (newPos > -1) {
                    // DOWN always redraws the gap, while a move redraws it only when the target
                    // row changes.
                    if (action == MotionEvent.ACTION_DOWN || newPos != currentPosition) {
                        currentPosition = newPos;
                        highlightDropTarget();   // перерисовываем «пустую дырку»
                    }
                    autoScroll(y);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dropListener != null) {
                    // Here −2 means "below the last row", as in getPositionAt, so with 12 items
                    // the drop target is index 11.
                    if (currentPosition == -2) {
                        // Бросок в конец списка
                        dropListener.onDragMove(dragStartPosition, getCount() - 1);
                    } else if (currentPosition != -1) {
                        dropListener.onDragMove(dragStartPosition, currentPosition);
                    }
                }
                // The listener is told before the shadow stops. Nulling dragHandler makes later
                // events take the plain ListView path above.
                dragHandler.stopDrag();
                dragHandler = null;
                dragging    = false;
                clearRowHeights();
                break;
            }
        }
        return true;
    }

    // ── Геометрия ────────────────────────────────────────────────────────────

    final int getPositionAt(int x, int y) {
        if (y < 0) return getFirstVisiblePosition();

        Rect rect = new Rect();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).getHitRect(rect);
            if (rect.contains(x, y)) return i + getFirstVisiblePosition();
        }
        if (x >= rect.left && x < rect.right && y >= rect.bottom)
            return -2;
        return INVALID_POSITION;
    }

    // ── Визуальная обратная связь при перетаскивании ─────────────────────────

    /**
     * Раздвигает строки в позиции {@link #currentPosition}, освобождая место
     * высотой с перетаскиваемый элемент.
     * Перетаскиваемая строка получает высоту 1px (почти невидима) и теряет фон.
     */
    private void highlightDropTarget() {
        // Example: first visible 0, drag start 2, target 5 gives child 6, because targets at or
        // after the start are shifted by one. A target of 1 stays at child 1.
        int targetRow = currentPosition - getFirstVisiblePosition();
        if (currentPosition >= dragStartPosition) targetRow++;

        View dragRow = getChildAt(dragStartPosition - getFirstVisiblePosition());
        int i        = 0;

        // The loop ends at the first missing child, that is, past the last visible row.
        while (true) {
            View row = getChildAt(i);
            if (row == null) break;

            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (row.equals(dragRow)) {
                // Скрываем перетаскиваемый элемент, убирая фон
                row.findViewById(R.id.llRowTaskListLayout)
                        .setBackgroundResource(0);
                lp.height = 1;
            } else if (i == targetRow) {
                // Раздвигаем «дырку»
                lp.height = row.getHeight() + dragHandler.getRowHeight();
            } else {
                // Every other row reverts to WRAP_CONTENT, so the gap follows currentPosition
                // instead of piling up.
                lp.height = LayoutParams.WRAP_CONTENT;
            }

            row.setLayoutParams(lp);
            i++;
        }
    }

    /** Сбрасывает все переопределённые высоты строк после завершения перетаскивания. */
    private void clearRowHeights() {
        int i = 0;
        View row;
        while (true) {
            row = getChildAt(i);
            if (row == null) {
                // When the children run out, one layout pass is forced, because rows shrunk back
                // may let ListView add more children. The loop ends when there is still no child
                // at that index.
                layoutChildren();
                row = getChildAt(i);
                if (row == null) return;
            }
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            row.setLayoutParams(lp);
            i++;
        }
    }

    // ── Авто-прокрутка ───────────────────────────────────────────────────────

    private void updateScrollBounds(int y) {
        int h = getHeight();
        // Example with height 800 and touchSlop 16: y = 300 sets topBound to min(284, 200) = 200
        // and bottomBound to max(316, 400) = 400. y = 500 only updates topBound.
        if (y >= h / 4)     topBound    = Math.min(y - touchSlop, h / 4);
        if (y <= h * 2 / 4) bottomBound = Math.max(y + touchSlop, h * 2 / 4);
    }

    private void autoScroll(int y) {
        updateScrollBounds(y);
        int h = getHeight(), scrollBy = 0;
        if (y > bottomBound)
            scrollBy = y > (bottomBound + h) / 2 ? 16 : 4;
        else if (y < topBound)
            scrollBy = y < topBound / 2 ? -16 : -4;

        if (scrollBy != 0) {
            // The mid-height row is moved scrollBy pixels; a divider hit retries 64 px lower, and
            // a second miss yields a null child and no scroll.
            int midPos = pointToPosition(0, h / 2);
            if (midPos == INVALID_POSITION)
                midPos = pointToPosition(0, h / 2 + getDividerHeight() + 64);
            View midRow = getChildAt(midPos - getFirstVisiblePosition());
            if (midRow != null)
                setSelectionFromTop(midPos, midRow.getTop() - scrollBy);
        }
    }
}
