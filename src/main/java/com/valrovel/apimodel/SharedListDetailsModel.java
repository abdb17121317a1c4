/*
 * Holds a shared list's name, nullable Long dates, owner id, and owner, deleted and inbox flags.
 */
package com.valrovel.apimodel;

public class SharedListDetailsModel {

	public String Name;
	public Long CreationDate;
	public Long ModificationDate;
	public Long DeletionDate;
	public boolean IsDeleted;
	public boolean IsOwner;
	public String OwnerId;
	public boolean IsInbox;
}
