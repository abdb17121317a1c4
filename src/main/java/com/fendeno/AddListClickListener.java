/*
 * Handles a tap on the add button of the list menu. It compares the user's plan limit for the
 * current menu type with the stored list count, then either shows a billing dialog or opens the
 * name dialog in add mode. The held fragment supplies the repositories, the menu type and the list
 * view, and receives the dialog's callbacks.
 */
package com.fendeno;

import android.view.View;

import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.model.User;

class AddListClickListener implements View.OnClickListener {

    final TaskListFragment3 listFragment;

    AddListClickListener(TaskListFragment3 listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(View v) {
        User user = listFragment.mUserRepository.getUser();

        if (listFragment.contentType == ContentMenuType.LIST) {
            // Private lists are counted with countPersonal.
            int listCount = listFragment.mTaskListRepository.countPersonal();

            // The limit counts as reached once the count equals the maximum. For example, a
            // maximum of 3 with 3 personal lists shows the billing dialog and returns without
            // opening the name dialog.
            if (user.getMaxLists() <= listCount) {
                BillingFeatureDialog billingDialog = new BillingFeatureDialog();
                billingDialog.setMessageResId2(R.string.billing_feature_tasks);
                billingDialog.show(listFragment.getFragmentManager(), "billingDialogFragment");
                return;
            }
        }

        if (listFragment.contentType == ContentMenuType.SHARED) {
            int sharedListCount = listFragment.mTaskListRepository.countByOwner(true);

            if (user.getMaxSharedLists() <= sharedListCount) {
                BillingFeatureDialog billingDialog = new BillingFeatureDialog();
                billingDialog.setMessageResId2(R.string.billing_feature_shared_lists);
                billingDialog.show(listFragment.getFragmentManager(), "billingDialogFragment");
                return;
            }
        }

        // The list view stays disabled while the dialog is open; the fragment enables it again in
        // onLoadFinished or onDialogCancelled.
        listFragment.listView.setDisabled(true);
        listFragment.listView.setSelection(0);
        ListNameDialogFragment listDialog = new ListNameDialogFragment();
        listDialog.setListener(listFragment);
        listDialog.setMode(ListNameDialogFragment.MODE_ADD);
        listDialog.show(listFragment.getFragmentManager(), "newListFragment");
    }
}
