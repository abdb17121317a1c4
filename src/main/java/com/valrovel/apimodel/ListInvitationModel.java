/*
 * Holds one list invitation's ids, email, shared list id and name, and three status flags.
 */
package com.valrovel.apimodel;

public class ListInvitationModel {

	public String ListInvitationId;
	public String Email;
	public String OwnerId;
	public boolean IsDeleted;
	public boolean IsResponded;
	public boolean IsAccepted;
	public String SharedListId;
	public String SharedListName;
}
