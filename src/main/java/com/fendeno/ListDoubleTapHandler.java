/*
 * Opens the list name dialog in edit mode for a double-tapped row, prefilled with the row's label.
 * The row position is stored in the dialog, so the fragment's onListRenamed or onListDeleted later
 * reads the same adapter item.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.items.ContentMenuItem;
import com.valrovel.view.RowActionListener;

class ListDoubleTapHandler implements RowActionListener {

    final TaskListFragment3 listFragment;

    ListDoubleTapHandler(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowAction(int position, View view) {
        ContentMenuItem item = listFragment.adapter.getList(position);
        listFragment.listView.setDisabled(true);

        ListNameDialogFragment listDialog = new ListNameDialogFragment();
        listDialog.setListName(item.getLabel());
        listDialog.setListener(listFragment);
        listDialog.setMode(ListNameDialogFragment.MODE_EDIT);
        listDialog.setPosition(position);
        listDialog.show(listFragment.getFragmentManager(), "editListFragment");
    }
}
