/*
 * Checks the gesture and colour rules of the custom list views and the date view under
 * Robolectric. Each view is placed in a bare activity, laid out at a fixed 480 by 800 pixels and
 * fed synthetic MotionEvents. The gesture helpers share the downTime field, which each gesture
 * sets on its first down so that all of its events carry the same down time. Listener callbacks
 * write into local arrays or lists, and the asserts read those afterwards.
 */
package com.valrovel.view;

import static com.fendeno.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fendeno.R;
import com.valrovel.adapter.TaskCheckboxListener;
import com.valrovel.adapter.TaskCompletedAdapter;
import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.helpers.DateUtils;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.items.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the list gestures rest on, driven with MotionEvents through the custom list views and
 * the app's own adapters: swipe thresholds, drag targets and which rows take a gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * Host activity, rebuilt before each test; each view under test becomes its whole content.
     */
    private Activity activity;
    /**
     * Down time of the gesture being sent; it is set at each ACTION_DOWN and reused by send for
     * the moves and the up that follow.
     */
    private long downTime;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The inbox row is never dragged; only the owner's lists are renamed by a double tap. */
    @Test
    public void drawerRowsTakeDragAndRenameByKind() {
        TaskListCustomListView list = new TaskListCustomListView(activity, null);
        List<ContentMenuItem> items = new ArrayList<>();
        // menuItem stores notInbox in the visible flag and owner in the checkable flag, so row 0
        // is the inbox row, row 1 an owned list and row 2 a list that is not owned.
        items.add(menuItem(1, "Inbox", false, true));
        items.add(menuItem(2, "Home", true, true));
        items.add(menuItem(3, "Team", true, false));
        list.setAdapter(new TaskListEditAdapter<ContentMenuItem>(activity, R.layout.row_task_list, items));
        final List<Integer> renamed = new ArrayList<>();
        // -9 is a sentinel that no row position can take; the drop listener overwrites it with the
        // source position.
        final int[] moved = {-9};
        list.setLongPressListener((position, row) -> { });
        list.setDropListener((from, to) -> moved[0] = from);
        list.setDoubleTapListener((position, row) -> renamed.add(position));
        show(list);
        int x = list.getWidth() / 2;

        // Dragging the inbox row onto the last row must leave the sentinel in place, meaning no
        // drop was reported.
        drag(list, x, center(list.getChildAt(0)), center(list.getChildAt(2)));
        assertEquals(-9, moved[0]);
        doubleTap(list, x, center(list.getChildAt(2)));
        doubleTap(list, x, center(list.getChildAt(1)));
        // Only the double tap on the owned row at position 1 is recorded; the one on the unowned
        // row at position 2 adds nothing.
        assertEquals(Arrays.asList(1), renamed);
    }

    /** A completed row swiped right past 30% of the width asks to un-complete; inside it resets. */
    @Test
    public void completedRowSwipeLocksOnlyPastThirtyPercent() {
        TaskCompletedCustomListView list = new TaskCompletedCustomListView(activity, null);
        List<Settings> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Settings s = new Settings();
            s.setPageSize(i + 10);
            s.setServerUrl("Task " + i);
            s.setDarkMode(true);
            rows.add(s);
        }
        list.setAdapter(new TaskCompletedAdapter(activity, (TaskCheckboxListener) v -> { }, rows));
        // Counters for onSwipeBegin, resetSwipe and isSwipeLocked, in that order.
        final int[] calls = new int[3];
        list.setSwipeListener(new TaskSwipeController() {
            public boolean onSwipeBegin(int x, int y, View row) { calls[0]++; return true; }
            public void resetSwipe() { calls[1]++; }
            public boolean isSwipeLocked() { calls[2]++; return true; }
        });
        show(list);
        int width = list.getWidth();
        int y = center(list.getChildAt(1));

        // With width 480 this swipes 96 pixels, which is 20% and under the 30% threshold, so the
        // swipe begins and is reset once without the lock being asked for.
        swipe(list, 100, 100 + width / 5, y);
        // Advances the looper so that any posted reset or slide-back runs before the counts are
        // read.
        settle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertEquals(0, calls[2]);
        assertTrue(list.isNotInSwipeMode());

        // 240 pixels is 50% of the width and past 30%, so the lock is queried once; afterwards the
        // list is out of swipe mode again.
        swipe(list, 100, 100 + width / 2, y);
        settle();
        assertEquals(1, calls[2]);
        assertTrue(list.isNotInSwipeMode());
    }

    /** A due date shows today, past and future in their own colours. */
    @Test
    public void dateTextViewPicksColourByDaySign() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.todayColor, "#00aeef")
                .addAttribute(R.attr.futureColor, "#a0a0a0")
                .addAttribute(R.attr.pastColor, "#b94a48")
                .build();
        DateTextView view = new DateTextView(activity, attrs);
        view.setDateFormat("yyyy-MM-dd");
        long day = 86400000L;
        // Noon of today, so two whole days of 86,400,000 ms either way lands well inside the day
        // after tomorrow or the day before yesterday, away from any midnight.
        long today = DateUtils.todayStartMillis() + day / 2;
        view.setDate(today);
        assertEquals(Color.parseColor("#00aeef"), view.getCurrentTextColor());
        view.setDate(today + 2 * day);
        assertEquals(Color.parseColor("#a0a0a0"), view.getCurrentTextColor());
        view.setDate(today - 2 * day);
        assertEquals(Color.parseColor("#b94a48"), view.getCurrentTextColor());
    }

    private static ContentMenuItem menuItem(int id, String label, boolean notInbox, boolean owner) {
        ContentMenuItem item = new ContentMenuItem();
        item.setOrder(id);
        item.setLabel(label);
        item.setVisible(notInbox);
        item.setCheckable(owner);
        return item;
    }

    /**
     * Sets the list as content and runs pending main-looper work, then measures and lays out at an
     * exact 480 by 800 so that getWidth and the child positions are fixed for the gesture maths.
     */
    private void show(ListView list) {
        activity.setContentView(list);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Vertical midpoint of a row in list coordinates; for example, top 0 and bottom 96 give 48.
     */
    private static int center(View row) {
        return (row.getTop() + row.getBottom()) / 2;
    }

    private static void settle() {
        // Advances the paused main looper by 500 ms so that delayed runnables and animations
        // posted by a gesture get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Holds without an up for 50 ms past the platform long-press timeout, so a long-press check
     * fires while the finger is still down.
     */
    private void longPress(View v, int x, int y) {
        downTime = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
    }

    private void swipe(View v, int fromX, int toX, int y) {
        downTime = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, fromX, y);
        // Four evenly spaced moves; for example, 100 to 196 sends moves at 124, 148, 172 and 196.
        for (int i = 1; i <= 4; i++) send(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y);
        send(v, MotionEvent.ACTION_UP, toX, y);
    }

    /**
     * Sends two complete taps 100 ms apart, each with its own down time; settle then lets any
     * delayed tap handling run out.
     */
    private void doubleTap(View v, int x, int y) {
        downTime = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, x, y);
        send(v, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        downTime = SystemClock.uptimeMillis();
        send(v, MotionEvent.ACTION_DOWN, x, y);
        send(v, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private void drag(View v, int x, int fromY, int toY) {
        longPress(v, x, fromY);
        // Eight equal steps straight down from the pressed row to the target row.
        for (int i = 1; i <= 8; i++) send(v, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 8);
        send(v, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    private void send(View v, int action, int x, int y) {
        // Every event of a gesture shares downTime, while eventTime is the current uptime;
        // metaState is 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the pool once the view has handled it.
        e.recycle();
    }
}
