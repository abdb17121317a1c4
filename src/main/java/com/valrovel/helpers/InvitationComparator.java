/*
 * Orders invitations so that those flagged as deleted come before the rest. Two invitations with
 * the same flag compare as 0, so a stable sort keeps their existing order.
 */
package com.valrovel.helpers;

import com.valrovel.model.ListInvitation;

import java.util.Comparator;

/**
 * Orders deleted invitations before the others.
 */
class InvitationComparator implements Comparator<ListInvitation> {
	
	final SharedListSyncManager helper;
	
	InvitationComparator(SharedListSyncManager invitationHelper) {
		helper = invitationHelper;
	}
	
	@Override
	public int compare(ListInvitation lhs, ListInvitation rhs) {
		return compareInvitations(lhs, rhs);
	}
	
	public int compareInvitations(ListInvitation lhs, ListInvitation rhs) {
		// Stays 0 unless exactly one side is deleted; for example, deleted against not deleted
		// gives -1.
		int called = 0;
		
		boolean isDeleteRequired1 = lhs.getIsDeleted();
		boolean isDeleteRequired2 = rhs.getIsDeleted();
		
		if (isDeleteRequired1 && !isDeleteRequired2 ) {
			called = -1;
		}
		else if (!isDeleteRequired1 && isDeleteRequired2) {
			called = 1;
		}
		return called;
	}
}
