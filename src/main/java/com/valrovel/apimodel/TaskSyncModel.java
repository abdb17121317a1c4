/*
 * Groups one task's id and list id with its details, dates, personal values and position models;
 * TaskBatchModel extends it.
 */
package com.valrovel.apimodel;

public class TaskSyncModel {
	
	public String TaskId;
	public TaskModel TaskDetails;
	public TaskDatesModel TaskDates;
	public PersonalValuesModel PersonalValues;
	public TaskPositionModel TaskPosition;
	public String ListId;
}
