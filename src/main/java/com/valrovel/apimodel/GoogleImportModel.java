/*
 * Groups imported lists and tasks, each as a list, with separate int counts.
 */
package com.valrovel.apimodel;

import java.util.List;

public class GoogleImportModel {

	public List<GoogleImportListModel> Lists;
	public List<TaskSyncModel> Tasks;
	public int ListsCount;
	public int TasksCount;
}
