/*
 * Groups a task's details, dates, personal values and position with its list and task ids.
 */
package com.valrovel.apimodel;

public class SharedTaskModel {

	public String ListId;
	public String TaskId;
	public TaskModel TaskDetails;
	public TaskDatesModel TaskDates;
	public PersonalValuesModel PersonalValuesModel;
	public TaskPositionModel TaskPosition;
}
