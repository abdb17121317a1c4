/*
 * Holds a user's profile and settings: names, email, photo URL, language, date format and week
 * start, int limits on lists, members, reminders and current tasks, feature flags, and nullable
 * Long dates. Unset ints and booleans default to 0 and false.
 */
package com.valrovel.apimodel;

public class UserModel {

	public String UserId;
	public String Email;
	public String FirstName;
	public int MaxSharedLists;
	public int CompletedHistoryDays;
	public boolean IsDesktopNotificationsEnabled;
	public boolean IsSharedEmailNotificationsEnabled;
	public int MaxLocationReminders;
	public String Language;
	public String LastName;
	public int MaxLists;
	public String PhotoUrl;
	public int MaxListMembers;
	public boolean IsWidgetEnabled;
	public String DateFormat;
	public String StartOfWeek;
	public Long ModificationDate;
	public Long PhotoModificationDate;
	public Long ProExpirationDate;
	public boolean HasGoogleAccount;
	public boolean HasNormalAccount;
	public int MaxCurrentTasks;
	public boolean IsPro;
	public boolean ShowTutorial;

}
