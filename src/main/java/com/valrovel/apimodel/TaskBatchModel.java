/*
 * Adds a Method string to every field inherited from TaskSyncModel.
 */
package com.valrovel.apimodel;

public class TaskBatchModel extends TaskSyncModel {
	
	public String Method;
}
