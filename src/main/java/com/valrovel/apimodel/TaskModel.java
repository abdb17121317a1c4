/*
 * Holds a task's title, description, nullable Long dates, status flags, int TaskStatus, link,
 * Depth, ShowChildren, ParentId and an AssignTo list of strings.
 */
package com.valrovel.apimodel;

import java.util.List;

public class TaskModel {
	
	public String Title;
	public String Description;
	public Long CreationDate;
	public Long ModificationDate;
	public Long CompletionDate;
	public Long DeletionDate;
	public boolean IsCompleted;
	public boolean IsDeleted;
	public boolean IsShared;
	public int TaskStatus;
	public boolean IsMovedToCompleted;
	public String Link;
	public int Depth;
	public boolean ShowChildren;
	public String ParentId;
	public List<String> AssignTo;
}
