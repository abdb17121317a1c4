package com.fendeno;

import android.content.DialogInterface;
import android.view.View;

/**
 * Yes in the leave or delete dialog: removes the member, the signed-in user or the invitation
 * of the row holding the tapped button.
 */
class RemoveMemberClickListener implements DialogInterface.OnClickListener {
	final ListMemberActivity activity;
	final View view;

	RemoveMemberClickListener(ListMemberActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeMember(activity.membersListView.getPositionForView(view));
	}
}
