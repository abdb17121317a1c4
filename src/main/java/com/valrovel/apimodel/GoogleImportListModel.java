/*
 * Carries one imported list's fields; dates are nullable Long values, while the ints and booleans
 * default to 0 and false.
 */
package com.valrovel.apimodel;

public class GoogleImportListModel {
	public String Id;
	public boolean IsEditable;
	public String Color;
	public String Name;
	public int Position;
	public int NotCompletedCount;
	public Long ModificationDate;
	public Long DeletionDate;
	public boolean IsDeleted;
	public Long LastSyncDate;
}
