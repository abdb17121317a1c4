package com.fendeno;

/**
 * Receives the e-mail address typed into InviteMemberDialogFragment.
 */
public interface InviteMemberListener {
	void inviteMember(String email);
}
