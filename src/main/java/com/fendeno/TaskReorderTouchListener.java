package com.fendeno;

import android.content.Intent;
import android.view.View;

import com.valrovel.adapter.TaskListAdapter2;
import com.valrovel.helpers.DateUtils;
import com.valrovel.items.TreeNode;
import com.valrovel.model.SharedTask;
import com.valrovel.view.TaskSwipeCallback;

import java.util.List;

/**
 * Reorders a task inside the list. onSwipeRelease starts the drag with a placeholder row,
 * onItemSwipe moves the placeholder and picks its indent, and onSwipeEnd saves the new parent,
 * depth and position.
 */
class TaskReorderTouchListener implements TaskSwipeCallback {
    final TaskListFragment fragment;
    int dragStartPosition = 0;
    int lastPosition = 0;
    int dropPosition = 0;

    TaskReorderTouchListener(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSwipeStart(int x, int y, View v) {
        return true;
    }

    @Override
    public void onSwipeRelease(int x, int y, View v) {
        // -1 means no row is under the pointer, so no drag starts.
        int position = this.fragment.mainList.pointToPosition(x, y);
        if (position == -1) return;
        this.fragment.mActivityHelper.onActivityStarted(this.fragment.getTaskActivity());
        // Reloads stay off during the drag so the list is not rebuilt under the placeholder; they
        // are switched back on when the drag ends.
        this.fragment.needsRefresh = false;
        this.lastPosition = position;
        this.dragStartPosition = position;
        int index = this.fragment.mainList.getFirstVisiblePosition();
        View topView = this.fragment.mainList.getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        TreeNode treeNode = this.fragment.mainAdapter.itemAt(position);
        // The dragged task is fetched by its node key, and its task id is then passed when
        // rebuilding the list for the drag.
        this.fragment.selectedTask = this.fragment.mTaskRepository.findById(treeNode.getPriority());
        List<SharedTask> sharedTasks = this.fragment.mTaskRepository.findOverdueByListId(this.fragment.parentId);
        this.fragment.treeItems = this.fragment.mConverter.convertTaskItemsRange(sharedTasks, this.fragment.selectedTask.getTaskId(), this.fragment.parentDepth + 1);
        this.fragment.mainAdapter = new TaskListAdapter2<TreeNode>(this.fragment.getActivity(), this.fragment, R.layout.row_task, this.fragment.treeItems);
        // A locked, empty placeholder at the dragged task's depth marks the landing spot; it is
        // inserted at the pressed row before the adapter is attached.
        this.fragment.pendingItem = new TreeNode();
        this.fragment.pendingItem.setLevel(this.fragment.selectedTask.getDepth());
        this.fragment.pendingItem.setLocked(true);
        this.fragment.mainAdapter.insert(this.fragment.pendingItem, position);
        this.fragment.mainList.setAdapter(this.fragment.mainAdapter);
        this.fragment.mainList.invalidate();
        // Restores the scroll offset captured before the adapter was swapped.
        this.fragment.mainList.setSelectionFromTop(index, top);
    }

    @Override
    public void onItemSwipe(int x, int y) {

        int position = this.fragment.mainList.pointToPosition(x, y);
        int level = 0;

        // no row under the pointer
        if (position == -1) {
            this.fragment.mActivityHelper.onActivityStopped(this.fragment.getTaskActivity());
            return;
        }
        // do not set level if adapter has not been previously initialized
        // i.e. user "clicked" on not a task on the list
        else if (this.fragment.mainAdapter == null) {
            this.fragment.mActivityHelper.onActivityStopped(this.fragment.getTaskActivity());
            return;
        }
        this.lastPosition = position;

        // The previous placeholder is removed first, so the neighbours read below are real task
        // rows.
        if (this.fragment.pendingItem != null) {
            this.fragment.mainAdapter.remove(this.fragment.pendingItem);
        }

        // Indent comes from the pointer x, one level per 50 px after a 200 px margin. E.g. x=330
        // gives (330-200)/50 = 2, and x=150 gives -1, which is clamped to 0.
        level = (x - 200) / 50;

        if (position == 0) {
            // reset level to zero if this is the first (root) task
            level = 0;
        } else {

            // level cannot be less than zero (left margin)
            level = level < 0 ? 0 : level;

            TreeNode upTask = this.fragment.mainAdapter.itemAt(position - 1);

            // keep the level of the task above until the left edge is reached
            if (!this.fragment.mainList.isLeftEdgeReached()) {
                level = upTask.getLevel();
            }

            // level cannot be bigger than one plus level of the task above
            level = level > upTask.getLevel() ? upTask.getLevel() + 1 : level;

            // if we are not in the last position (of an empty part of the list)
            // we need to consider level of a task below
            if (this.fragment.mainAdapter.getCount() > position) {
                TreeNode downTask = this.fragment.mainAdapter.itemAt(position);

                // level cannot be lower than the level of the task below, i.e.
                // one less
                level = level < downTask.getLevel() ? downTask.getLevel() - 1 : level;

                // Before the left edge is reached, a deeper task below pulls the placeholder to
                // its level, so the drop lands among those children.
                if (!this.fragment.mainList.isLeftEdgeReached() && downTask.getLevel() > upTask.getLevel()) {
                    level = downTask.getLevel();
                }

                // When the task above reports isVisible, its level overrides every earlier rule.
                if (upTask.isVisible()) {
                    level = upTask.getLevel();
                }

            }
        }

        this.fragment.pendingItem = new TreeNode();
        this.fragment.pendingItem.setLevel(level);
        this.fragment.pendingItem.setLocked(true);
        this.fragment.mainAdapter.insert(this.fragment.pendingItem, position);
    }

    @Override
    public void onSwipeEnd(int x, int y) {
        int position = this.fragment.mainList.pointToPosition(x, y);

        // A drop off any row falls back to the last row hovered during the move.
        this.dropPosition = position == -1 ? this.lastPosition : position;
        TreeNode dropItem = this.fragment.mainAdapter.itemAt(this.dropPosition);
        // Absolute depth is the placeholder level plus parentDepth + 1, e.g. parentDepth 0 and
        // level 2 give depth 3.
        int indentDifference = dropItem.getLevel() + this.fragment.parentDepth + 1;
        // With no dragged task, or the same row at the same depth, only the drag state is torn
        // down and nothing is saved.
        if (this.fragment.selectedTask == null || (this.dragStartPosition == this.dropPosition && this.fragment.selectedTask
                .getDepth() == indentDifference)) {

            this.fragment.removePendingItem();
            this.fragment.needsRefresh = true;

            this.fragment.mActivityHelper.onActivityStopped(this.fragment.getTaskActivity());
            return;
        }

        // One timestamp is shared by every task saved during this drop.
        long currentSeconds = DateUtils.currentSecondUtc();

        // update the depth of the dragged task if its indentation has changed
        if (this.fragment.selectedTask.getDepth() != indentDifference) {
            // The depth is stored first, then the children are adjusted.
            this.fragment.selectedTask.setDepth(indentDifference);

            this.fragment.mTaskRepository.update6(this.fragment.selectedTask);

            // synchronize new depth of children if it has been changed
            this.fragment.updateChildDepths(this.fragment.selectedTask);
        }

        // a task one level deeper right below the drop position becomes a child
        // of the dropped task, together with its following siblings
        if (this.dropPosition != 0 && (this.fragment.mainAdapter.getCount() > this.dropPosition + 1)) {
            TreeNode upperTask = this.fragment.mainAdapter.itemAt(this.dropPosition + 1);

            // check if it is a first child
            if (upperTask.getLevel() == dropItem.getLevel() + 1) {
                SharedTask firstChild = this.fragment.mTaskRepository
                        .findById(upperTask.getPriority());
                List<SharedTask> siblings = this.fragment.mTaskRepository
                        .findNearbyByPosition(firstChild.getParent().getTaskId(),
                                firstChild.getPosition());
                if (siblings.size() > 0) {
                    for (SharedTask task : siblings) {
                        task.setParent(this.fragment.selectedTask);
                        // Each re-parented task is marked as not synchronized and stamped with the
                        // shared time.
                        task.setIsSynchronize(false);
                        task.setModificationDate(currentSeconds);

                        this.fragment.mTaskRepository.update6(task);
                    }
                }
                firstChild.setParent(this.fragment.selectedTask);
                firstChild.setIsSynchronize(false);
                firstChild.setModificationDate(currentSeconds);

                this.fragment.mTaskRepository.update6(firstChild);
            }
        }

        // find the new parent of the dropped task
        SharedTask newParent = null;
        SharedTask sharedTask = null;
        // The row above the drop decides the parent. If it is exactly one level shallower, e.g.
        // depth 2 for a drop at level 2 with parentDepth 0 (0+1+2-1), it is the parent; otherwise
        // its ancestor at the drop depth is found and that ancestor's parent is used. At row 0 the
        // list's own task becomes the parent and sharedTask stays null.
        if (this.dropPosition != 0) {
            TreeNode item = this.fragment.mainAdapter.itemAt(this.dropPosition - 1);
            sharedTask = this.fragment.mTaskRepository
                    .findById(item.getPriority());

            if (sharedTask.getDepth() == this.fragment.parentDepth + 1 + dropItem.getLevel() - 1) {
                newParent = sharedTask;
            } else {
                // find the ancestor at the depth of the drop item
                sharedTask = this.fragment.findAncestorAtDepth(sharedTask, dropItem.getLevel() + (this.fragment.parentDepth + 1));
                newParent = sharedTask.getParent();
            }
        } else {
            // dropped at first item
            newParent = this.fragment.mTaskRepository
                    .findById(this.fragment.parentId);
        }

        // The neighbour passed here is the task above, or null for a drop at the top.
        double newPosition = this.fragment.computePosition(this.fragment.parentId, newParent, sharedTask);

        this.fragment.selectedTask.setParent(newParent);
        this.fragment.selectedTask.setPosition(newPosition);
        this.fragment.selectedTask.setPositionModificationDate(currentSeconds);
        this.fragment.selectedTask.setModificationDate(currentSeconds);
        this.fragment.selectedTask.setIsSynchronize(false);
        this.fragment.mTaskRepository.update6(this.fragment.selectedTask);

        // Parent state is updated only when a parent was resolved; a completed dragged task is
        // handled by updateCompletedTask instead.
        if (newParent != null) {
            if (this.fragment.selectedTask.getIsCompleted()) {
                this.fragment.mTaskHelper.updateCompletedTask(this.fragment.selectedTask);
            } else {
                this.fragment.mTaskHelper.restoreTask(this.fragment.selectedTask.getParent());
            }
        }
        this.fragment.removePendingItem();
        this.fragment.needsRefresh = true;
        // update options menu
        this.fragment.updateMoveToCompletedMenu();

        // update widgets
        this.fragment.mWidgetHelper.hideProgress();

        TaskDetailsListActivity activity = this.fragment.getTaskActivity();

        // update status bar notification
        Intent intent = new Intent();
        intent.setAction("com.valrovel.ACTION_RECEIVE_NOTIFICATION_BAR");
        activity.sendBroadcast(intent);

        // update list in nav drawer
        activity.refreshDrawer();

        // synchronize data
        this.fragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());

        // The drag ends last, after every save and refresh.
        this.fragment.mActivityHelper.onActivityStopped(activity);
    }
}
