/*
 * Bundles one sync payload: user info, last sync date and id, and separate lists of modified
 * tasks, shared tasks, lists, shared lists, members, notifications and invitations.
 */
package com.valrovel.apimodel;

import java.util.List;

public class SharedListsSyncModel {

	public UserModel UserInfo;
	public Long LastSyncDate;
	public String LastSyncId;
	public List<TaskSyncModel> ModifiedTasks;
	public List<TaskSyncModel> ModifiedSharedTasks;
	public List<SharedListModel> ModifiedLists;
	public List<SharedListModel> ModifiedSharedLists;
	public ModifiedMembersModel ModifiedMembers;
	public List<NotificationModel> ModifiedNotifications;
	public List<ListInvitationModel> ModifiedInvitations;
}
