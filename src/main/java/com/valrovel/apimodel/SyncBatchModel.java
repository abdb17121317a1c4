/*
 * Pairs a list of TaskBatchModel entries with the last tasks sync id.
 */
package com.valrovel.apimodel;

import java.util.List;

public class SyncBatchModel {
	
	public String LastTasksSyncId;
	public List<TaskBatchModel> Tasks;
}
