/*
 * Holds a task's double position and nullable modification date.
 */
package com.valrovel.apimodel;

public class TaskPositionModel {
	
	public double Position;
	public Long ModificationDate;
}
