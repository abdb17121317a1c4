/*
 * Declares conversions from stored and API models into UI wrappers. Shared lists become content
 * menu items. Tasks become tree nodes, rows, date rows and summaries. Members and invitations
 * become view states, and notifications become records. It also merges a UserModel into a User and
 * builds a SharedListModel from a Google import.
 */
package com.valrovel.helpers;

import com.valrovel.apimodel.GoogleImportListModel;
import com.valrovel.apimodel.SharedListModel;
import com.valrovel.apimodel.UserModel;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.items.ContentMenuItem;
import com.valrovel.items.Record;
import com.valrovel.items.Settings;
import com.valrovel.items.TreeNode;
import com.valrovel.items.ViewState;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.ListMember;
import com.valrovel.model.Notification;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.valrovel.model.User;

import java.util.ArrayList;
import java.util.List;

public interface ModelConverter {

    /**
     * Takes the current user alongside the import model when building the shared list model.
     */
    SharedListModel convertGoogleImportList(GoogleImportListModel importListModel, User mCurrentUser);

    /**
     * Converts Shared Lists to their content menu wrapper
     */
    ArrayList<ContentMenuItem> convertSharedLists(List<SharedList> listsSource);

    /**
     * Converts Shared Lists to their content menu wrappers based on the current menu state.
     */
    ArrayList<ContentMenuItem> convertSharedListsByMenu(List<SharedList> listsSource, ContentMenuType menuType);

    /**
     * startCount and endCount are boxed Integers, so a caller may pass null.
     */
    ArrayList<TreeNode> convertTaskItemsRange(List<SharedTask> models, Integer startCount, Integer endCount);

    ArrayList<TreeNode> convertTaskItems(List<SharedTask> dataSource, Integer level);

    /**
     * Receives both the API model and an existing User and returns a User.
     */
    User updateUserFromModel(UserModel userModel, User user);
    ArrayList<ContentMenuItem> convertDateTypes(DatesListType[] dates);

    TreeNode convertTaskItem(SharedTask task, int index, Integer level);

    /**
     * Looks a task node up by a Long ID, whereas TaskListView and GeofenceHelper use int task IDs.
     */
    TreeNode findTaskItemById(Long taskId);

    ArrayList<TreeNode> convertTasksToRows(List<SharedTask> tasks);

    ArrayList<TreeNode> convertTasksToDateRows(List<SharedTask> tasks);

    ArrayList<Settings> convertTasksToSummaries(List<SharedTask> tasks);

    ArrayList<ViewState> convertMembers(List<ListMember> members);

    ArrayList<ViewState> convertInvitations(List<ListInvitation> invitations);

    ArrayList<Record> convertNotifications(List<Notification> notifications);

}
