/*
 * Saves a list's new place after it is dropped in the menu. It moves the item in the adapter and
 * computes a numeric position from the neighbours at the target index. The position is stored on
 * the list record, which is marked unsynchronized. It then reloads loader 0, unlocks the drawer
 * that the long-press handler locked, and turns on periodic sync.
 */
package com.fendeno;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.helpers.DateUtils;
import com.valrovel.model.SharedList;
import com.valrovel.view.TaskDragMoveListener;

class ListDropHandler implements TaskDragMoveListener {

    final TaskListFragment3 listFragment;

    ListDropHandler(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onDragMove(int from, int to) {
        // A drop onto the same row changes nothing, but the reload and the unlock still run, so
        // the drawer does not stay locked.
        if (from == to) {
            MainActivity activity = (MainActivity) listFragment.getActivity();

            listFragment.getLoaderManager().getLoader(0).onContentChanged();
            activity.unlockDrawer();

            return;
        }

        // A negative target is treated as the first row.
        if (to <= 0) to = 0;
        long currentSecond = DateUtils.currentSecondUtc();

        ContentMenuItem item = listFragment.adapter.getList(from);
        listFragment.adapter.remove(item);
        listFragment.adapter.insert(item, to);

        // New position: before the first, after the last, or between the neighbours
        double position;
        // The neighbours are read after the insert, so to - 1 and to + 1 are the rows around the
        // moved item in its new order.
        ContentMenuItem previous = listFragment.adapter.getList(to - 1);
        ContentMenuItem next = listFragment.adapter.getList(to + 1);

        if (previous == null) {
            position = listFragment.mTaskListRepository.sumProgress(listFragment.contentType == ContentMenuType.SHARED) - 10.0
                    + listFragment.mTaskHelper.getCompletionRate();
        } else if (next == null) {
            position = listFragment.mTaskListRepository.averageProgress(listFragment.contentType == ContentMenuType.SHARED) + 10.0
                    + listFragment.mTaskHelper.getCompletionRate();
        } else {
            SharedList previousList = listFragment.mTaskListRepository.findById(previous.getOrder());
            SharedList nextList = listFragment.mTaskListRepository.findById(next.getOrder());
            // For example, a previous position of 10 and a next position of 30 give 10 + (30 - 10)
            // / 4 = 15, plus the completion rate.
            position = previousList.getPosition() + (nextList.getPosition() - previousList.getPosition()) / 4.0
                    + listFragment.mTaskHelper.getCompletionRate();
        }

        SharedList list = listFragment.mTaskListRepository.findById(item.getOrder());
        list.setPosition(position);
        list.setPositionModificationDate(currentSecond);
        list.setIsSynchronize(false);
        listFragment.mTaskListRepository.update(list);

        MainActivity activity = (MainActivity) listFragment.getActivity();

        listFragment.getLoaderManager().getLoader(0).onContentChanged();
        activity.unlockDrawer();
        listFragment.mSynchronizeHelper.enablePeriodicSync(activity.getApplicationContext());
    }
}
