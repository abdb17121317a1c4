/*
 * Holds a nullable due date, an int repeat type and interval, and a modification date.
 */
package com.valrovel.apimodel;

public class TaskDatesModel {
	
	public Long DueDate;
	public int RepeatType;
	public int RepeatInterval;
	public Long ModificationDate;
}
