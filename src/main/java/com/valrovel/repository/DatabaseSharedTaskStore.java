/*
 * Reads and writes SharedTask rows through the ORMLite DAO that an injected DatabaseHelper
 * supplies, answering queries about list membership, subtask trees, due-date ranges, alerts and
 * location reminders. Each method builds its own QueryBuilder or DeleteBuilder, prepares it and
 * runs it on the DAO; the injected helper is the only state kept between calls. Most reads skip
 * rows flagged IsDeleted or IsMovedToCompleted, and tree walks recurse over ParentId links, either
 * directly or through findSiblingsOf and findDescendantsOf. Every DAO call sits in a try block
 * that prints and swallows SQLException, so a failed query yields null, zero or a partial count
 * rather than an exception.
 */
package com.valrovel.repository;

import com.valrovel.helpers.DateUtils;
import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.SharedTask;
import com.google.inject.Inject;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseSharedTaskStore implements SharedTaskStore {
    /**
     * Guice fills this field after construction; an instance made with new outside the injector
     * keeps it null, and every method below would then throw NullPointerException at its first
     * getHelper() call.
     */
    @Inject
    private DatabaseHelper helper;

    /**
     * Returns the injected helper; all DAO access in this class goes through this accessor rather
     * than the field.
     */
    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Inserts the row through the DAO's create; a SQLException is only printed, so the caller gets
     * no sign that the insert failed.
     */
    @Override
    public void add(SharedTask sharedTask) {
        try {
            getHelper().getSharedTaskDao().create(sharedTask);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the columns of sharedTask back to the row matched by its id field; as in add, a
     * failure is printed and swallowed.
     */
    @Override
    public void update6(SharedTask sharedTask) {
        try {
            getHelper().getSharedTaskDao().update(sharedTask);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by SharedListId, not by primary key, so one call removes every task of list id, at
     * every depth and whatever its flags; findById, by contrast, looks up the primary key.
     */
    @Override
    public void deleteById(int id) {
        try {
            DeleteBuilder<SharedTask, Integer> deleteBuilder = getHelper().getSharedTaskDao().deleteBuilder();
            deleteBuilder.where().eq("SharedListId", id);
            // The builder only describes the WHERE clause; prepare turns it into a statement and
            // the DAO's delete runs it, returning a row count that is not used here.
            getHelper().getSharedTaskDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the top-level tasks of list id: ParentId must be NULL, deleted or moved rows are
     * skipped, and completed ones stay. On SQLException the result is null, not an empty list.
     */
    @Override
    public List<SharedTask> findByListId(int id) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", id)
                    .and().isNull("ParentId")
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            // Position ascending decides first; rows sharing a Position come newest CreationDate
            // first, e.g. two tasks at Position 2.0 created at 100 and 200 come back as 200, then
            // 100.
            queryBuilder.orderBy("Position", true);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Selects rows with IsSynchronize false, deleted and moved ones included, since no other
     * condition applies.
     */
    @Override
    public List<SharedTask> findUnsynchronized() {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("IsSynchronize", false);
            // Depth is the primary sort key, so every Depth 0 row precedes every Depth 1 row
            // whatever their Position values.
            queryBuilder.orderBy("Depth", true);
            queryBuilder.orderBy("Position", true);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Same filter as findUnsynchronized, run as COUNT(*); it matches the size of that list when
     * both queries see the same data.
     */
    @Override
    public int countUnsynchronized() {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("IsSynchronize", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            // countOf returns a long, and the cast narrows it to int; every count method here does
            // the same.
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the primary key; the result is null when no row has that id, and also on
     * SQLException.
     */
    @Override
    public SharedTask findById(int id) {
        SharedTask task = null;
        try {
            task = getHelper().getSharedTaskDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * No ordering is set, so if several rows share a TaskGuid, which one queryForFirst returns is
     * left to the database; null when none match.
     */
    @Override
    public SharedTask findByGuid(String guid) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("TaskGuid", guid);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Counts every row in the table, deleted and moved ones included.
     */
    @Override
    public int countAll() {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts tasks of list id at any depth, completed or not, skipping deleted and moved rows.
     */
    @Override
    public int countByListId(int id) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("SharedListId", id)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Applies the same filter as findByListId, so it returns the number of top-level tasks that
     * method would list for the same id.
     */
    @Override
    public int getChildCount(int id) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("SharedListId", id)
                    .and().isNull("ParentId")
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts open tasks of list id at any depth: not completed, not deleted and not moved.
     */
    @Override
    public int getDepth(int id) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("SharedListId", id)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts completed tasks of list id that are neither deleted nor moved, at any depth; getDepth
     * counts the open ones under the same other conditions, so for rows whose IsCompleted is set
     * the two add up to countByListId.
     */
    @Override
    public int getSortOrder(int id) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("SharedListId", id)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts completed, non-deleted tasks of list id whose CompletionDate is at or after the
     * second argument, which serves only as that lower bound; moved rows count too. Example:
     * CompletionDates 50, 100 and 150 with userId 100 give 2.
     */
    @Override
    public int countByListAndUser(int id, Long userId) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("SharedListId", id)
                    .and().ge("CompletionDate", userId)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts completed, non-deleted, unmoved children of id, then adds the same count for each of
     * those children. Recursion only descends through completed children, so a completed
     * grandchild under an open child is not counted. Example: A with completed children B and C,
     * and B with one completed child D, gives 2 + (1 + 0) + 0 = 3.
     */
    @Override
    public int getCompletedCount(int id) {
        List<SharedTask> tasks = new ArrayList<>();
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", id)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            tasks = getHelper().getSharedTaskDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If the query failed, tasks keeps its empty initial value, so this level adds 0 instead
        // of throwing.
        int result = tasks.size();
        for (SharedTask sharedTask : tasks) {
            result += getCompletedCount(sharedTask.getTaskId());
        }
        return result;
    }

    /**
     * Counts open, non-deleted, unmoved descendants of id with the same recursion as
     * getCompletedCount, descending only through open children; the result is a count, not a
     * Position value.
     */
    @Override
    public int getMaxPosition(int id) {
        List<SharedTask> tasks = new ArrayList<>();
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", id)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsDeleted", false);
            tasks = getHelper().getSharedTaskDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int result = tasks.size();
        for (SharedTask sharedTask : tasks) {
            result += getMaxPosition(sharedTask.getTaskId());
        }
        return result;
    }

    /**
     * Counts the direct children of task, completed or not, that are neither deleted nor moved; it
     * does not recurse, and task must be non-null since its id is read first.
     */
    @Override
    public int getTaskPosition(SharedTask task) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("ParentId", task.getTaskId())
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsDeleted", false);

            result = (int) getHelper().getSharedTaskDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same query and recursion as getMaxPosition, started from the task's own id, so
     * countChildrenOf(t) equals getMaxPosition(t.getTaskId()).
     */
    @Override
    public int countChildrenOf(SharedTask sharedTask) {
        List<SharedTask> tasks = new ArrayList<>();
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", sharedTask.getTaskId())
                    .and().eq("IsCompleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsDeleted", false);
            tasks = getHelper().getSharedTaskDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int result = tasks.size();
        for (SharedTask sharedTask1 : tasks) {
            result += countChildrenOf(sharedTask1);
        }
        return result;
    }

    /**
     * Delegates to findOverdueByListId(int) with the task's own id, so the result is the task's
     * direct children (not deleted, not moved, any completion state) rather than tasks sharing its
     * parent.
     */
    @Override
    public List<SharedTask> findSiblingsOf(SharedTask task) {
        return findOverdueByListId(task.getTaskId());
    }

    /**
     * Matches id against ParentId, returning the children of that task in Position order, newest
     * first among equal positions; null on SQLException.
     */
    @Override
    public List<SharedTask> findOverdueByListId(int id) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", id)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsDeleted", false);
            queryBuilder.orderBy("Position", true);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Builds a pre-order id list of the completed descendants of parentTask: each child's id is
     * followed by the ids beneath it. Only completed, unmoved children are followed, via
     * findDescendantsOf. ParentId links must form a tree; a cycle would recurse until the stack
     * overflows.
     */
    @Override
    public ArrayList<Integer> getDescendantIds(SharedTask parentTask) {
        ArrayList<Integer> result = new ArrayList<>();
        List<SharedTask> overdueByListId = findDescendantsOf(parentTask);
        for (SharedTask sharedTask : overdueByListId) {
            result.add(sharedTask.getTaskId());
            ArrayList<Integer> descendantIds = getDescendantIds(sharedTask);
            result.addAll(descendantIds);
        }
        return result;
    }

    /**
     * Collects the ids of every non-deleted, unmoved descendant of task in pre-order, recursing
     * through findSiblingsOf, which returns children. Example: T with children A and B, and A with
     * child A1, gives [A, A1, B].
     */
    @Override
    public ArrayList<Integer> getAncestorIds(SharedTask task) {
        ArrayList<Integer> result = new ArrayList<>();
        List<SharedTask> siblings = findSiblingsOf(task);
        for (SharedTask sharedTask : siblings) {
            result.add(sharedTask.getTaskId());
            ArrayList<Integer> ancestorIds = getAncestorIds(sharedTask);
            result.addAll(ancestorIds);
        }
        return result;
    }

    /**
     * Counts direct children of the task whose id is userId with IsCompleted equal to b, skipping
     * deleted and moved rows; b true counts completed children, false counts open ones.
     */
    @Override
    public int countByListIdAndFlag(Integer userId, boolean b) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("ParentId", userId).and()
                    .eq("IsCompleted", b).and()
                    .eq("IsMovedToCompleted", false).and()
                    .eq("IsDeleted", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the top-level task of listId with the smallest Position strictly above position.
     * Example: roots at 1.0, 2.0 and 3.0 with position 2.0 give the 3.0 task; position 3.0 gives
     * null.
     */
    @Override
    public SharedTask findByListAndPosition(int listId, double position) {
        SharedTask result = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", listId)
                    .and().isNull("ParentId")
                    .and().gt("Position", position)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sorting Position descending and taking the first row yields the top-level task with the
     * highest Position; null for a list with no live root.
     */
    public SharedTask getLastRootTaskInList(int listId) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", listId)
                    .and().isNull("ParentId")
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Returns the highest root Position in listId, or 0 when the list has no live top-level task;
     * a root at Position 0 also yields 0, so the value alone does not tell the two cases apart.
     */
    @Override
    public double sumDuration(int listId) {
        SharedTask task = getLastRootTaskInList(listId);
        if (task != null)
            return task.getPosition();
        return 0;
    }

    /**
     * The date range is half-open: DueDate must be at least userId and below employeeId, and
     * PositionInDateList strictly above d; rows without a SharedListId or with a NULL DueDate
     * never match. The ascending sort makes the first row the one with the smallest qualifying
     * PositionInDateList.
     */
    public SharedTask getFirstTaskInDateRangeAfterPosition(Long userId, Long employeeId, double d) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().ge("DueDate", userId)
                    .and().lt("DueDate", employeeId)
                    .and().gt("PositionInDateList", d)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("PositionInDateList", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Returns every child of userId placed after d, in Position order; findPreviousByPosition runs
     * the same filter but keeps only the first row.
     */
    @Override
    public List<SharedTask> findNearbyByPosition(int userId, double d) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", userId)
                    .and().gt("Position", d)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Position of the next root task after d in list userId, found by findByListAndPosition, or 0
     * when d is at or beyond the last root.
     */
    @Override
    public double computeProgressRatio(int userId, double d) {
        SharedTask sharedTask = findByListAndPosition(userId, d);
        if (sharedTask != null)
            return sharedTask.getPosition();
        return 0;
    }

    /**
     * Returns the PositionInDateList of the next task after d in [startDate, endDate), or 0 when
     * none follows.
     */
    @Override
    public double sumAmountInRange(Long startDate, Long endDate, double d) {
        SharedTask task = getFirstTaskInDateRangeAfterPosition(startDate, endDate, d);
        if (task != null)
            return task.getPositionInDateList();
        return 0;
    }

    /**
     * Because Position must be greater than d and the sort is ascending, the row returned is the
     * nearest child after d, not before it; null when d is at or past the last child.
     */
    @Override
    public SharedTask findPreviousByPosition(int userId, double d) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", userId)
                    .and().gt("Position", d)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Position of the child found by findPreviousByPosition, or 0 when there is none. Example:
     * children at 1.0, 4.0 and 9.0 with d 4.0 return 9.0.
     */
    @Override
    public double computeOffsetAmount(int userId, double d) {
        SharedTask sharedTask = findPreviousByPosition(userId, d);
        if (sharedTask != null)
            return sharedTask.getPosition();
        return 0;
    }

    /**
     * Returns the highest-Position live child of the task whose id is userId, completed or not.
     */
    public SharedTask getLastChildTask(int userId) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", userId)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Returns that child's Position, or 0 when the task has no live children.
     */
    @Override
    public double getAverageDuration(int userId) {
        SharedTask task = getLastChildTask(userId);
        if (task != null)
            return task.getPosition();
        return 0;
    }

    /**
     * Returns the lowest-Position top-level task of list userId, the mirror of
     * getLastRootTaskInList.
     */
    public SharedTask getFirstRootTask(int userId) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", userId)
                    .and().isNull("ParentId")
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Unlike the other date queries, this one sets no upper DueDate bound and no SharedListId
     * condition, and it sorts by PositionInDateList rather than DueDate, so the row chosen has the
     * smallest PositionInDateList among all live tasks due at or after dueAfter.
     */
    public SharedTask getFirstTaskDueAfter(Long dueAfter) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().ge("DueDate", dueAfter)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("PositionInDateList", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Position of the first root of list userId, or 0 when the list has no live root.
     */
    @Override
    public double getMinDuration(int userId) {
        SharedTask task = getFirstRootTask(userId);
        if (task != null)
            return task.getPosition();
        return 0;
    }

    /**
     * PositionInDateList of the task picked by getFirstTaskDueAfter, or 0 when nothing is due at
     * or after dueAfter.
     */
    @Override
    public double sumDurationByList(Long dueAfter) {
        SharedTask task = getFirstTaskDueAfter(dueAfter);
        if (task != null)
            return task.getPositionInDateList();
        return 0;
    }

    /**
     * Matches listId against ParentId, returning the lowest-Position live child of that task,
     * completed or not.
     */
    public SharedTask getFirstChildTask(int listId) {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", listId)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Position of that first child, or 0 when there is none.
     */
    @Override
    public double getMaxDuration(int listId) {
        SharedTask task = getFirstChildTask(listId);
        if (task != null)
            return task.getPosition();
        return 0;
    }

    /**
     * Completed, non-deleted tasks from every list, moved ones included; the most recently
     * completed come first, and the newest CreationDate breaks ties.
     */
    @Override
    public List<SharedTask> findAllSorted() {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Completed, non-deleted tasks of list id at any depth, moved ones included, in the same
     * completion order as findAllSorted.
     */
    @Override
    public List<SharedTask> findChildrenOf(int id) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", id)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Same as findChildrenOf plus CompletionDate at or after userId; countByListAndUser counts
     * exactly this set.
     */
    @Override
    public List<SharedTask> findByListAndUserId(int id, Long userId) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", id)
                    .and().ge("CompletionDate", userId)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Direct children of task that are completed, not deleted and not moved, in Position order;
     * getDescendantIds recurses through this.
     */
    @Override
    public List<SharedTask> findDescendantsOf(SharedTask task) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", task.getTaskId())
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("Position", true);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Completed tasks of list id not yet moved (IsMovedToCompleted false), at any depth, most
     * recently completed first.
     */
    @Override
    public List<SharedTask> findListTasksToMove(int id) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", id)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Completed, unmoved tasks due in the half-open range [from, to), drawn from every list, since
     * no SharedListId condition applies here.
     */
    @Override
    public List<SharedTask> findCompletedByDueDateRange(Long from, Long to) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().ge("DueDate", from)
                    .and().lt("DueDate", to)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Gathers the completed, unmoved descendants of id, but not in pre-order: all direct children
     * come first, then each child's nested results in turn. Example: children A and B, A with
     * child A1 and A1 with child A2, gives [A, B, A1, A2]. Returns null if the top-level query
     * fails.
     */
    @Override
    public List<SharedTask> findByStatus(int id) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", id)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsMovedToCompleted", false);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (tasks != null) {
            // Gather the nested tasks first so the list is not modified while being iterated
            List<SharedTask> nestedTasks = new ArrayList<>();
            for (SharedTask task : tasks) {
                nestedTasks.addAll(findByStatus(task.getTaskId()));
            }
            tasks.addAll(nestedTasks);
        }
        return tasks;
    }

    /**
     * Overload that takes the task itself: its children are filtered only on IsDeleted, so moved
     * and completed children are included, unlike the int overload, which also drops moved ones.
     */
    @Override
    public List<SharedTask> findOverdueByListId(SharedTask task) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", task.getTaskId())
                    .and().eq("IsDeleted", false);
            queryBuilder.orderBy("Position", true);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Returns the ids of the live top-level tasks of list id, each followed by the ids of its live
     * descendants from getAncestorIds. Example: root R1 with child C1, then root R2, gives [R1,
     * C1, R2].
     */
    @Override
    public ArrayList<Integer> findChildIds(int id) {
        ArrayList<Integer> result = new ArrayList<>();
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", id)
                    .and().isNull("ParentId")
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false);
            // Every selected row has ParentId NULL, so this first sort key ties throughout and
            // Position alone sets the order.
            queryBuilder.orderBy("ParentId", true);
            queryBuilder.orderBy("Position", true);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SharedTask task : tasks) {
            result.add(task.getTaskId());
            ArrayList<Integer> ancestorIds = getAncestorIds(task);
            result.addAll(ancestorIds);
        }
        return result;
    }

    /**
     * Ids of completed, non-deleted tasks of list id, moved ones included, in the same order as
     * findChildrenOf, which uses the same filter.
     */
    @Override
    public ArrayList<Integer> findIdsByAssignee(int id) {
        ArrayList<Integer> result = new ArrayList<>();
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", id)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsCompleted", true);
            queryBuilder.orderBy("CompletionDate", false);
            queryBuilder.orderBy("CreationDate", false);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SharedTask task : tasks) {
            result.add(task.getTaskId());
        }
        return result;
    }

    /**
     * Counts completed tasks due in [dueDate, dueAfter) that belong to a list and are neither
     * deleted nor moved. setCountOf is applied before where here, which gives the same COUNT query
     * as in the other count methods.
     */
    @Override
    public int countInRange(Long dueDate, Long dueAfter) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder().setCountOf(true);
            queryBuilder.where().ge("DueDate", dueDate)
                    .and().lt("DueDate", dueAfter)
                    .and().eq("IsCompleted", true)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");

            result = (int) getHelper().getSharedTaskDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same range and conditions as countInRange except that IsCompleted must be false, so it
     * counts the open tasks; for rows whose IsCompleted is set, the two counts together cover
     * every live, listed task due in the range.
     */
    @Override
    public int countCompletedInRange(Long dueDate, Long dueAfter) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder().setCountOf(true);
            queryBuilder.where().ge("DueDate", dueDate)
                    .and().lt("DueDate", dueAfter)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");

            result = (int) getHelper().getSharedTaskDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ids of live, listed tasks due in [dueDate, dueAfter), completed or not, sorted by DueDate
     * and then PositionInDateList; findCompletedInRange returns the same rows as objects.
     */
    @Override
    public ArrayList<Integer> findIdsInRange(Long dueDate, Long dueAfter) {
        ArrayList<Integer> result = new ArrayList<>();
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().ge("DueDate", dueDate)
                    .and().lt("DueDate", dueAfter)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("DueDate", true);
            queryBuilder.orderBy("PositionInDateList", true);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SharedTask task : tasks) {
            result.add(task.getTaskId());
        }
        return result;
    }

    /**
     * Ids of open, live, listed tasks with a DueDate strictly before the argument, earliest due
     * first; findByUser and countByUser use the same filter.
     */
    @Override
    public ArrayList<Integer> findIdsByList(Long before) {
        ArrayList<Integer> result = new ArrayList<>();
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().lt("DueDate", before)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("DueDate", true);
            queryBuilder.orderBy("PositionInDateList", true);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (SharedTask task : tasks) {
            result.add(task.getTaskId());
        }
        return result;
    }

    /**
     * Returns the task objects for the findIdsByList filter, in the same order.
     */
    @Override
    public List<SharedTask> findByUser(Long before) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().lt("DueDate", before)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("DueDate", true);
            queryBuilder.orderBy("PositionInDateList", true);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Returns the number of rows findByUser would return for the same argument.
     */
    @Override
    public int countByUser(Long before) {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder().setCountOf(true);
            queryBuilder.where().lt("DueDate", before)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");

            result = (int) getHelper().getSharedTaskDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the rows whose ids findIdsInRange lists, completed or not, in the same order.
     */
    @Override
    public List<SharedTask> findCompletedInRange(Long dueDate, Long dueAfter) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().ge("DueDate", dueDate)
                    .and().lt("DueDate", dueAfter)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("DueDate", true);
            queryBuilder.orderBy("PositionInDateList", true);
            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Picks the task whose snoozed alert comes next: alert set, SnoozeDate later than both the
     * minute from DateUtils.currentMinuteUtc() and the row's own AlertDate, open, live, in a list
     * and not yet notified. The earliest SnoozeDate wins; null when none qualifies.
     */
    @Override
    public SharedTask findFirst() {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("IsAlertSet", true)
                    .and().gt("SnoozeDate", DateUtils.currentMinuteUtc())
                    .and().gt("SnoozeDate", new ColumnArg("AlertDate"))
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().isNotNull("SharedListId")
                    .and().eq("IsNotified", false);
            queryBuilder.orderBy("SnoozeDate", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Counterpart for unsnoozed alerts: SnoozeDate must be NULL and AlertDate after the current
     * minute, and the earliest AlertDate is returned. Between them, findFirst and findLast cover
     * both states of SnoozeDate.
     */
    @Override
    public SharedTask findLast() {
        SharedTask task = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("IsAlertSet", true)
                    .and().gt("AlertDate", DateUtils.currentMinuteUtc())
                    .and().isNull("SnoozeDate")
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsNotified", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("AlertDate", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            task = getHelper().getSharedTaskDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Matches tasks whose alert falls exactly at dateTime, by equality, so dateTime must equal the
     * stored value. Example: AlertDate 1000 with SnoozeDate 1500 matches dateTime 1500 through the
     * second branch, but not 1000, because the first branch needs SnoozeDate NULL.
     */
    @Override
    public List<SharedTask> findModifiedSince(long dateTime) {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            // Both branches are built on this same Where; or joins them into one group, and the
            // .and() calls after it AND the remaining conditions with that group as a whole.
            Where<SharedTask, Integer> where = queryBuilder.where();
            where.or(
                    where.eq("AlertDate", dateTime)
                            .and().isNull("SnoozeDate"),
                    where.eq("SnoozeDate", dateTime)
                            .and().gt("SnoozeDate", new ColumnArg("AlertDate")))
                    .and().eq("IsAlertSet", true)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsNotified", false)
                    .and().isNotNull("SharedListId");
            queryBuilder.orderBy("AlertDate", true);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Tasks with a pending location reminder: location set, open, live, in a list and
     * IsLocationNotified false; no ordering is applied.
     */
    @Override
    public List<SharedTask> findUnfinished() {
        List<SharedTask> tasks = null;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("IsLocationSet", true)
                    .and().eq("IsCompleted", false)
                    .and().eq("IsDeleted", false)
                    .and().eq("IsMovedToCompleted", false)
                    .and().eq("IsLocationNotified", false)
                    .and().isNotNull("SharedListId");

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            tasks = getHelper().getSharedTaskDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Counts non-deleted tasks with a location set, whatever their completed, moved or notified
     * flags.
     */
    @Override
    public int countCompleted() {
        int result = 0;
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder().setCountOf(true);
            queryBuilder.where().eq("IsLocationSet", true)
                    .and().eq("IsDeleted", false);

            PreparedQuery<SharedTask> preparedQuery = queryBuilder.prepare();
            result = (int) getHelper().getSharedTaskDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts every non-deleted descendant of id, recursing through all such children whether
     * completed or moved. Example: A with children B and C, and B with child D, gives 2 + (1 + 0)
     * + 0 = 3. A failed query at any level adds 0 for that subtree.
     */
    @Override
    public int countByStatus(int id) {
        List<SharedTask> tasks = new ArrayList<>();
        try {
            QueryBuilder<SharedTask, Integer> queryBuilder = getHelper().getSharedTaskDao().queryBuilder();
            queryBuilder.where().eq("ParentId", id)
                    .and().eq("IsDeleted", false);
            tasks = getHelper().getSharedTaskDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        int result = tasks.size();
        for (SharedTask sharedTask : tasks) {
            result += countByStatus(sharedTask.getTaskId());
        }
        return result;
    }
}
