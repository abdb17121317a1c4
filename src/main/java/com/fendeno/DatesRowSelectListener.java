package com.fendeno;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.view.TaskRowSelectListener;

/**
 * Selects a tapped date row and opens its tasks in the host.
 */
class DatesRowSelectListener implements TaskRowSelectListener {

    final DatesListFragment listFragment;

    DatesRowSelectListener(DatesListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onRowSelected(int position) {
        ContentMenuItem item = listFragment.adapter.getList(position);
        // Stored first, because highlightSelectedDate reads listType.
        listFragment.listType = DatesListType.fromValue(item.getOrder());
        listFragment.highlightSelectedDate();
        listFragment.mainUiListener.onMenuItemSelected(ContentMenuType.DATES, item.getOrder());
    }
}
