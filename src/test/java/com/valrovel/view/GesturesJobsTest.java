/*
 * Drives drag, indent and swipe gestures with synthetic MotionEvents on the ListViews of
 * MainActivity's content and drawer fragments and of TaskDetailsListActivity, then reads the
 * stores to see what changed. Each test stores tasks in the list made in setUp and opens a screen
 * from an intent. It waits with await until enough rows are laid out, finds a row's centre with
 * row, and feeds drag or swipe. Both share the downTime field through send: drag holds still past
 * the long-press timeout before moving, while swipe moves at once. settle then runs a second of
 * main-looper time so that work the gesture posted runs before the asserts.
 */
package com.valrovel.view;

import static com.fendeno.TestSupport.addList;
import static com.fendeno.TestSupport.idle;
import static com.fendeno.TestSupport.inject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fendeno.MainActivity;
import com.fendeno.R;
import com.fendeno.TaskDetailsListActivity;
import com.fendeno.TestSupport;
import com.valrovel.adapter.TaskCompletedAdapter;
import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.adapter.TaskListEditAdapter;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;
import com.valrovel.repository.SharedListStore;
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The gesture jobs of the main screen as the app drives them: MotionEvents on the custom list
 * views of MainActivity's fragments, checked in the stores.
 */
@RunWith(RobolectricTestRunner.class)
public class GesturesJobsTest {

    private SharedTaskStore tasks;
    private SharedListStore lists;
    private SharedList list;
    /**
     * Down time of the current gesture, set at ACTION_DOWN and reused by each event of it, as one
     * MotionEvent gesture requires.
     */
    private long downTime;

    @Before
    public void setUp() {
        tasks = inject(SharedTaskStore.class);
        lists = inject(SharedListStore.class);
        UserStore users = inject(UserStore.class);
        User user = users.getUser();
        // The user's limit is raised to 100 and written back before any screen is opened.
        user.setMaxCurrentTasks(100);
        users.setUser(user);
        list = addList("Home", 10, false, true);
    }

    @Test
    public void dragTaskBelowAnotherStoresNewPosition() {
        SharedTask a = addTask("A", 10, null);
        SharedTask b = addTask("B", 20, null);
        ListView view = content(open(ContentMenuType.LIST, list.getSharedListId(), false), 2);

        // Dropping one pixel below B's centre puts A after B.
        drag(view, 100, row(view, a), row(view, b) + 1);

        assertTrue(tasks.findById(a.getTaskId()).getPosition() > tasks.findById(b.getTaskId()).getPosition());
    }

    @Test
    public void dragTaskRightIndentsItUnderTheTaskAbove() {
        SharedTask a = addTask("A", 10, null);
        SharedTask b = addTask("B", 20, null);
        ListView view = content(open(ContentMenuType.LIST, list.getSharedListId(), false), 2);

        // The finger stays on B's row and moves right from x 100 to 300, so B is indented under A
        // at depth 1.
        drag(view, 100, row(view, b), row(view, b), 300);

        SharedTask moved = tasks.findById(b.getTaskId());
        assertEquals(1, moved.getDepth());
        assertEquals(a.getTaskId(), moved.getParent().getTaskId());
    }

    @Test
    public void dragSubtaskBelowAnotherInSubtaskScreenKeepsItsParent() {
        SharedTask parent = addTask("Trip", 10, null);
        SharedTask first = addTask("Tickets", 10, null);
        SharedTask second = addTask("Hotel", 20, null);
        // Both tasks become depth-1 children of Trip before the subtask screen opens.
        for (SharedTask child : new SharedTask[] {first, second}) {
            child.setParent(parent);
            child.setDepth(1);
            tasks.update6(child);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsListActivity.class);
        intent.putExtra("parentId", parent.getTaskId().intValue());
        TaskDetailsListActivity activity = Robolectric.buildActivity(TaskDetailsListActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView view = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Waits until both subtask rows are laid out.
        await(() -> view.getChildCount() >= 2);

        drag(view, 100, row(view, first), row(view, second) + 1);

        SharedTask moved = tasks.findById(first.getTaskId());
        assertTrue(moved.getPosition() > tasks.findById(second.getTaskId()).getPosition());
        // Reordering inside the subtask screen keeps the parent and the depth.
        assertEquals(parent.getTaskId(), moved.getParent().getTaskId());
        assertEquals(1, moved.getDepth());
    }

    @Test
    public void swipeRightCompletesTaskAndShortSwipeDoesNot() {
        SharedTask a = addTask("A", 10, null);
        ListView view = content(open(ContentMenuType.LIST, list.getSharedListId(), false), 1);

        // A move of a fifth of the width leaves the task open; one to 10 px from the right edge
        // completes it.
        swipe(view, row(view, a), 100, 100 + view.getWidth() / 5);
        assertFalse(tasks.findById(a.getTaskId()).getIsCompleted());

        swipe(view, row(view, a), 100, view.getWidth() - 10);
        assertTrue(tasks.findById(a.getTaskId()).getIsCompleted());
    }

    @Test
    public void swipeReopeningADeepSubtaskReopensItsAncestorsButNotTheirSiblings() {
        SharedTask trip = addTask("Trip", 10, null);
        SharedTask book = TestSupport.addTask(list, trip, "Book", 10);
        SharedTask ferry = TestSupport.addTask(list, book, "Ferry", 10);
        SharedTask hotel = TestSupport.addTask(list, book, "Hotel", 20);
        SharedTask room = TestSupport.addTask(list, hotel, "Room", 10);
        // Every level is completed before the screen opens, so the swipe has something to reopen.
        for (SharedTask task : new SharedTask[] {trip, book, ferry, hotel, room}) {
            task.setIsCompleted(true);
            tasks.update6(task);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsListActivity.class);
        intent.putExtra("parentId", trip.getTaskId().intValue());
        TaskDetailsListActivity activity = Robolectric.buildActivity(TaskDetailsListActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView view = (ListView) fragment.getView().findViewById(android.R.id.list);
        await(() -> view.getChildCount() >= 4);

        // Swipes the deepest row, Room, starting at x 180.
        swipe(view, row(view, room), 180, view.getWidth() - 10);

        for (SharedTask task : new SharedTask[] {room, hotel, book, trip}) {
            // The title is the failure message, so a failing loop names the task.
            assertFalse(task.getTitle(), tasks.findById(task.getTaskId()).getIsCompleted());
        }
        // Ferry, Hotel's sibling under Book, stays completed.
        assertTrue(tasks.findById(ferry.getTaskId()).getIsCompleted());
    }

    @Test
    public void swipeOnDatesListCompletesTodaysTask() {
        SharedTask a = addTask("Pay rent", 10, DateUtils.startMillisForType(DatesListType.TODAY));
        MainActivity activity = open(ContentMenuType.DATES, 0, false);
        // Two rows: the day header and the task.
        ListView view = content(activity, 2);

        swipe(view, row(view, a), 100, 100 + view.getWidth() / 5);
        assertFalse(tasks.findById(a.getTaskId()).getIsCompleted());

        swipe(view, row(view, a), 100, view.getWidth() - 10);
        assertTrue(tasks.findById(a.getTaskId()).getIsCompleted());
    }

    @Test
    public void swipeLeftOnDatesListShowsRowActionsAndDeleteRemovesTask() {
        SharedTask a = addTask("Pay rent", 10, DateUtils.startMillisForType(DatesListType.TODAY));
        MainActivity activity = open(ContentMenuType.DATES, 0, false);
        ListView view = content(activity, 2);
        int y = row(view, a);

        // Swipes left, from 10 px off the right edge to x 100.
        swipe(view, y, view.getWidth() - 10, 100);
        // pointToPosition gives the adapter position; subtracting the first visible position turns
        // it into the child index of the swiped row.
        View delete = view.getChildAt(view.pointToPosition(100, y) - view.getFirstVisiblePosition())
                .findViewById(R.id.imgBtnRowTaskDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        settle();
        // The delete click opens a confirmation dialog, found by its tag, and the positive button
        // carries out the delete.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteDialogBuilder");
        confirm.getDialog().findViewById(R.id.btn_positive).performClick();
        settle();

        assertTrue(tasks.findById(a.getTaskId()).getIsDeleted());
    }

    /** A swipe the list refuses (a day header) leaves taps working: the task still opens. */
    @Test
    public void refusedSwipeOnDayHeaderLeavesTapOpeningTask() {
        SharedTask a = addTask("Pay rent", 10, DateUtils.startMillisForType(DatesListType.TODAY));
        MainActivity activity = open(ContentMenuType.DATES, 0, false);
        ListView view = content(activity, 2);
        // The first child is the day header.
        View header = view.getChildAt(0);

        swipe(view, (header.getTop() + header.getBottom()) / 2, 100, view.getWidth() - 10);
        // Fresh down time, since the tap is a new gesture after the swipe.
        downTime = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, 100, row(view, a));
        send(view, MotionEvent.ACTION_UP, 100, row(view, a));
        settle();

        // The tap started the details screen for this task, and the refused swipe completed
        // nothing.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(a.getTaskId().intValue(), details.getIntExtra("taskId", -1));
        assertFalse(tasks.findById(a.getTaskId()).getIsCompleted());
    }

    @Test
    public void swipeOnCompletedListReopensTask() {
        SharedTask a = addTask("Done", 10, null);
        a.setIsCompleted(true);
        a.setCompletionDate(DateUtils.currentSecondUtc());
        tasks.update6(a);
        // showCompleted true opens the completed view of the list.
        ListView view = content(open(ContentMenuType.LIST, list.getSharedListId(), true), 2);

        // A swipe of half the width reopens the completed task.
        swipe(view, row(view, a), 100, 100 + view.getWidth() / 2);

        assertFalse(tasks.findById(a.getTaskId()).getIsCompleted());
    }

    @Test
    public void dragListInDrawerStoresNewPosition() {
        SharedList work = addList("Work", 20, false, true);
        SharedList trip = addList("Trip", 30, false, true);
        MainActivity activity = open(ContentMenuType.LIST, list.getSharedListId(), false);
        // The drawer fragment is found by tag, and its list holds the lists.
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("drawerMenu");
        ListView view = (ListView) menu.getView().findViewById(android.R.id.list);
        await(() -> view.getChildCount() >= 4);

        // Dropping on Trip's centre moves Work after Trip.
        drag(view, 100, row(view, work), row(view, trip));

        assertTrue(lists.findById(work.getSharedListId()).getPosition()
                > lists.findById(trip.getSharedListId()).getPosition());
    }

    /**
     * The same value orders the task in its list and in the dates list; a null due date leaves the
     * due flag off.
     */
    private SharedTask addTask(String title, double position, Long due) {
        SharedTask task = new SharedTask();
        task.setTitle(title);
        task.setSharedList(list);
        task.setPosition(position);
        task.setRepeatType(TaskRepeatType.NONE);
        task.setDueDate(due);
        task.setIsDueSet(due != null);
        task.setPositionInDateList(position);
        tasks.add(task);
        return task;
    }

    private MainActivity open(ContentMenuType type, int listId, boolean completed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extras choose what MainActivity shows; the dates type is always Today, and completed
        // selects the completed view.
        intent.putExtra("contentMenuType", type.getValue());
        intent.putExtra("taskListId", listId);
        intent.putExtra("datesListType", DatesListType.TODAY.getValue());
        intent.putExtra("showCompleted", completed);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private ListView content(MainActivity activity, int rows) {
        Fragment content = activity.getSupportFragmentManager().findFragmentByTag("content");
        ListView view = (ListView) content.getView().findViewById(android.R.id.list);
        // Waits until at least this many rows exist, so row can find them.
        await(() -> view.getChildCount() >= rows);
        return view;
    }

    /** Vertical centre of the row that shows the task or list with this id. */
    private static int row(ListView view, Object item) {
        int id = item instanceof SharedTask ? ((SharedTask) item).getTaskId() : ((SharedList) item).getSharedListId();
        Object adapter = unwrap(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Converts the child index to an adapter position by adding the first visible position
            // and subtracting header views; positions outside the adapter, such as headers, are
            // skipped.
            int pos = view.getFirstVisiblePosition() + i - view.getHeaderViewsCount();
            if (pos < 0 || pos >= ((android.widget.Adapter) adapter).getCount()) continue;
            // The value compared to the id depends on the adapter type: getPriority of itemAt for
            // TaskListAdapter2, getItemId for TaskCompletedAdapter, otherwise getOrder of getList.
            // Any other adapter fails the cast.
            int rowId = adapter instanceof TaskListAdapter2 ? ((TaskListAdapter2<?>) adapter).itemAt(pos).getPriority()
                    : adapter instanceof TaskCompletedAdapter ? (int) ((TaskCompletedAdapter) adapter).getItemId(pos)
                    : ((TaskListEditAdapter<?>) adapter).getList(pos).getOrder();
            if (rowId == id) {
                View child = view.getChildAt(i);
                return (child.getTop() + child.getBottom()) / 2;
            }
        }
        // The item has no laid-out row.
        throw new AssertionError("no row for " + id);
    }

    private static Object unwrap(ListView view) {
        Object adapter = view.getAdapter();
        // ListView wraps its adapter when it has header or footer views, so the inner adapter is
        // returned for the type checks.
        return adapter instanceof android.widget.WrapperListAdapter
                ? ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private void drag(ListView view, int x, int fromY, int toY) {
        drag(view, x, fromY, toY, x);
    }

    private void drag(ListView view, int x, int fromY, int toY, int toX) {
        downTime = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, x, fromY);
        // Holds the finger down past the long-press timeout, plus 50 ms, before moving, so the
        // press starts a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Eight equal steps with integer division; from x 100 to 300 the first step is 100 + 200 ×
        // 1 / 8 = 125, and the last lands on 300.
        for (int i = 1; i <= 8; i++) send(view, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 8, fromY + (toY - fromY) * i / 8);
        send(view, MotionEvent.ACTION_UP, toX, toY);
        settle();
    }

    private void swipe(ListView view, int y, int fromX, int toX) {
        // No pause after the down event, unlike drag, so the move follows the press at once.
        downTime = SystemClock.uptimeMillis();
        send(view, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 8; i++) send(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, y);
        send(view, MotionEvent.ACTION_UP, toX, y);
        settle();
    }

    private void send(View view, int action, int x, int y) {
        // Each event carries the gesture's down time, the current event time and no meta state;
        // recycle returns it to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        // Idles after each event so work it posts runs before the next one.
        idle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Checks up to 200 times; each round runs 50 ms of looper time, 10 s in all, and sleeps 10 ms
     * of real time so work on other threads can finish. If the condition still fails, the final
     * assert fails the test.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
