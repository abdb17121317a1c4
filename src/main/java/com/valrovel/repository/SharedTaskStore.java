/*
 * Declares the persistence contract for SharedTask records: single-task lookups by GUID, id or
 * position within a list, filtered lists by list, creator, status and range, counts, duration and
 * amount aggregates, and collections of task ids. Methods named for children, descendants,
 * ancestors and siblings work from a task or task id, and several others look up or compute around
 * a numeric position. Range queries take a pair of boxed Long bounds.
 */
package com.valrovel.repository;

import com.valrovel.model.SharedTask;

import java.util.ArrayList;
import java.util.List;

public interface SharedTaskStore {
    void add(SharedTask task);

    void update6(SharedTask task);

    SharedTask findByGuid(String guid);

    /**
     * Positions are passed as double here, while getMaxPosition and getTaskPosition return int.
     */
    SharedTask findByListAndPosition(int listId, double position);

    SharedTask findPreviousByPosition(int listId, double position);

    SharedTask findById(int listId);

    SharedTask findFirst();

    SharedTask findLast();

    List<SharedTask> findByListId(int listId);

    /**
     * The creator id is a boxed Long here.
     */
    List<SharedTask> findByListAndUserId(int listId, Long createdByUserId);

    List<SharedTask> findByUser(Long createdByUserId);

    List<SharedTask> findListTasksToMove(int listId);

    List<SharedTask> findAllSorted();

    List<SharedTask> findUnsynchronized();

    List<SharedTask> findUnfinished();

    List<SharedTask> findModifiedSince(long timestamp);

    List<SharedTask> findOverdueByListId(int listId);

    List<SharedTask> findChildrenOf(int parentId);

    /**
     * Overload of findOverdueByListId that takes a SharedTask instead of an int list id; the two
     * are told apart only by parameter type.
     */
    List<SharedTask> findOverdueByListId(SharedTask task);

    List<SharedTask> findDescendantsOf(SharedTask task);

    List<SharedTask> findByStatus(int status);

    List<SharedTask> findSiblingsOf(SharedTask task);

    List<SharedTask> findNearbyByPosition(int listId, double position);

    List<SharedTask> findCompletedByDueDateRange(Long userId, Long listId);

    List<SharedTask> findCompletedInRange(Long startMs, Long endMs);

    void deleteById(int id);

    int countAll();

    int countByListId(int listId);

    int countByUser(Long userId);

    int countByListAndUser(int listId, Long createdByUserId);

    int countUnsynchronized();

    int countByStatus(int status);

    int countCompleted();

    int countInRange(Long startMs, Long endMs);

    int countCompletedInRange(Long startMs, Long endMs);

    /**
     * listId is a boxed Integer here, unlike the int list ids elsewhere in this interface.
     */
    int countByListIdAndFlag(Integer listId, boolean flag);

    double sumDurationByList(Long listId);

    /**
     * The caller supplies defaultValue as an extra argument alongside the two range bounds.
     */
    double sumAmountInRange(Long startMs, Long endMs, double defaultValue);

    double sumDuration(int listId);

    double getAverageDuration(int listId);

    double getMinDuration(int listId);

    double getMaxDuration(int listId);

    int getMaxPosition(int listId);

    int getTaskPosition(SharedTask task);

    double computeOffsetAmount(int desiredPosition, double requestedOrder);

    double computeProgressRatio(int offsetUnits, double offsetAmount);

    int getChildCount(int taskId);

    int countChildrenOf(SharedTask task);

    int getDepth(int taskId);

    int getSortOrder(int taskId);

    int getCompletedCount(int taskId);

    /**
     * Id collections are declared as ArrayList rather than List, so implementations must return
     * that concrete type.
     */
    ArrayList<Integer> getDescendantIds(SharedTask task);

    ArrayList<Integer> getAncestorIds(SharedTask task);

    ArrayList<Integer> findChildIds(int taskId);

    ArrayList<Integer> findIdsByAssignee(int assignedToUserId);

    ArrayList<Integer> findIdsByList(Long createdByUserId);

    ArrayList<Integer> findIdsInRange(Long startMs, Long endMs);
}
