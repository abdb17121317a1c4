/*
 * Opens the add-list name dialog with the list view disabled and scrolled to the top. The fragment
 * posts this runnable with a short delay when it shows the shared menu and the repository holds no
 * lists.
 */
package com.fendeno;

class NewListDialogRunnable implements Runnable {

    final TaskListFragment3 listFragment;

    NewListDialogRunnable(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void run() {
        listFragment.listView.setDisabled(true);
        listFragment.listView.setSelection(0);

        ListNameDialogFragment listDialog = new ListNameDialogFragment();
        listDialog.setListener(listFragment);
        listDialog.setMode(ListNameDialogFragment.MODE_ADD);
        listDialog.show(listFragment.getFragmentManager(), "newListFragment");
    }
}
