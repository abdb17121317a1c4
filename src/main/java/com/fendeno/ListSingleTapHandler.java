/*
 * Selecting a row stores its list id (the item's getOrder value) in the fragment and checks that
 * row. It sets the title, then tells the activity which list of the current menu type to show.
 */
package com.fendeno;

import com.valrovel.items.ContentMenuItem;
import com.valrovel.view.TaskRowSelectListener;

class ListSingleTapHandler implements TaskRowSelectListener {

    final TaskListFragment3 listFragment;

    ListSingleTapHandler(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowSelected(int position) {
        ContentMenuItem item = listFragment.adapter.getList(position);
        listFragment.selectedListId = item.getOrder();
        listFragment.highlightSelectedList();
        listFragment.callbacks.onMenuItemSelected(listFragment.contentType, listFragment.selectedListId);
    }
}
