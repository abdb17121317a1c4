/*
 * Turns stored tasks, shared lists, members, invitations and notifications into display items, and
 * turns API user and import models into local models. All day distances and labels come from
 * DateUtils. Due dates are measured from the offset-shifted midnight and labelled in UTC, while
 * alert, completion and creation times are measured from plain local midnight and labelled in the
 * device zone. The injected task and user stores supply counts, positions, nested tasks and the
 * signed-in user, and converting tree items writes corrected depths back to the task store.
 */
package com.valrovel.helpers;

import android.content.Context;

import com.valrovel.apimodel.GoogleImportListModel;
import com.valrovel.apimodel.SharedListDetailsModel;
import com.valrovel.apimodel.SharedListModel;
import com.valrovel.apimodel.SharedListPositionModel;
import com.valrovel.apimodel.UserModel;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.DatesListType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.enumerator.TutorialShowStatus;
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
import com.valrovel.repository.SharedTaskStore;
import com.valrovel.repository.UserStore;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class ModelMapper implements ModelConverter {

    /**
     * Filled by Guice field injection, so these stay null on an instance created with new.
     */
    @Inject
    private Context context;
    @Inject
    private SharedTaskStore mTaskRepository;
    @Inject
    private UserStore mUserRepository;

    /**
     * Builds a read-only node for a day rather than reading a task: it keeps the timestamp, sets
     * order to the whole-day distance from today's offset midnight, and names it with the two-part
     * relative label. A null date gives an empty node.
     */
    @Override
    public TreeNode findTaskItemById(Long startDate) {

        TreeNode item = new TreeNode();

        if (startDate != null) {
            item.setTimestamp(startDate);
            item.setOrder(DateUtils.daysBetween(DateUtils.todayStartOffsetMillis(), startDate));
            item.setReadOnly(true);
            item.setName(DateUtils.relativeDayLabelUtc(startDate, item.getOrder()));
        }

        return item;
    }

    /**
     * Menu entry for one dates list, with the enum value as order and the type's title as label. A
     * null type gives an empty item.
     */
    public ContentMenuItem toDatesListItem(DatesListType datesListType) {

        ContentMenuItem item = new ContentMenuItem();

        if (datesListType != null) {

            Long startDate = DateUtils.startMillisForType(datesListType);
            Long endDate = DateUtils.endMillisForType(datesListType);

            // The range bounds are offset-shifted midnights, so the store is queried with values
            // in that form.
            int completeCount = mTaskRepository.countCompletedInRange(startDate, endDate);
            int dateTasksCount;

            // TODAY and WEEK add the countByUser result for the start date to the completed count;
            // TOMORROW shows the completed count alone. The total is stored through setIconRes.
            if (datesListType == DatesListType.TODAY || datesListType == DatesListType.WEEK) {
                dateTasksCount = mTaskRepository.countByUser(startDate);
                dateTasksCount += completeCount;
            } else {
                dateTasksCount = completeCount;
            }

            item.setOrder(datesListType.getValue());
            item.setLabel(datesListType.getTitle(context));
            item.setIconRes(dateTasksCount);
        }

        return item;
    }

    /**
     * One item per enum value, in array order; a null array gives an empty list.
     */
    @Override
    public ArrayList<ContentMenuItem> convertDateTypes(DatesListType[] datesListType) {

        ArrayList<ContentMenuItem> datesList = new ArrayList<>();

        if (datesListType != null) {
            for (DatesListType item : datesListType) {
                datesList.add(toDatesListItem(item));
            }
        }

        return datesList;
    }

    /**
     * Order is the list id, and the count comes from getDepth for that id. The item is hidden for
     * the inbox, enabled only for shared lists and checkable only for lists the user owns.
     */
    public ContentMenuItem toSharedListItem(SharedList sharedList) {

        ContentMenuItem item = new ContentMenuItem();

        if (sharedList != null) {
            int taskCount = mTaskRepository.getDepth(sharedList.getSharedListId().intValue());

            item.setOrder(sharedList.getSharedListId().intValue());
            item.setLabel(sharedList.getName());
            item.setVisible(!sharedList.getIsInbox());
            item.setEnabled(sharedList.getIsShared());
            item.setCheckable(sharedList.getIsOwner());
            item.setIconRes(taskCount);
        }

        return item;
    }

    @Override
    public ArrayList<ContentMenuItem> convertSharedLists(List<SharedList> sharedListList) {

        ArrayList<ContentMenuItem> items = new ArrayList<>();

        if (sharedListList != null) {

            for (SharedList sharedListItem : sharedListList) {
                items.add(toSharedListItem(sharedListItem));
            }
        }
        return items;
    }

    /**
     * Same as convertSharedLists, with each item tagged with the given menu type.
     */
    @Override
    public ArrayList<ContentMenuItem> convertSharedListsByMenu(List<SharedList> sharedListList, ContentMenuType menuType) {

        ArrayList<ContentMenuItem> items = new ArrayList<>();

        if (sharedListList != null) {

            for (SharedList sharedListItem : sharedListList) {
                ContentMenuItem item = toSharedListItem(sharedListItem);
                item.setType(menuType);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Flat rows: each task gets level 0 whatever its nesting, nested tasks are not added, and
     * stored depth is neither checked nor written. This differs from the tree conversions below.
     */
    @Override
    public ArrayList<TreeNode> convertTasksToRows(List<SharedTask> taskList) {

        ArrayList<TreeNode> items = new ArrayList<>();

        if (taskList != null) {

            for (SharedTask task : taskList) {

                // Two store queries per task, so the cost grows with list length.
                int taskCount = mTaskRepository.countChildrenOf(task);
                int taskPosition = mTaskRepository.getTaskPosition(task);
                boolean hasNodes = taskPosition > 0;

                TreeNode item = new TreeNode();
                item.setPriority(task.getTaskId().intValue());
                item.setName(task.getTitle());
                item.setDescription(task.getSharedList().getName());
                item.setSelected(hasNodes);
                item.setRank(taskCount);
                // Generic fields carry task flags: expanded holds completion, visible holds
                // collapsed, and enabled holds whether the list is shared.
                item.setExpanded(task.getIsCompleted());
                item.setVisible(task.getIsCollapsed());
                item.setEnabled(task.getSharedList().getIsShared());
                item.setLevel(0);
                item.setPriority(task.getPosition());
                item.setDepth(task.getPositionInDateList());
                item.setPinned(task.getIsDueSet());
                // The due distance is measured from offset midnight to pair with dayLabel's UTC
                // formatting. The alert distance below is measured from plain midnight to pair
                // with dayWithTimeLabel's device-zone formatting.
                item.setOrder(DateUtils.daysBetween(DateUtils.todayStartOffsetMillis(), task.getDueDate()));
                item.setCode(DateUtils.dayLabel(task.getDueDate(), item.getOrder()));
                item.setTimestamp(task.getDueDate());
                item.setChecked(task.getIsAlertSet());
                item.setOffset(DateUtils.daysBetween(DateUtils.todayStartMillis(), task.getAlertDate()));
                item.setPath(DateUtils.dayWithTimeLabel(task.getAlertDate(), item.getOffset()));
                item.setArchived(task.getDescription() != null);
                // deleted marks a repeating task, archived one with a description, starred a
                // location reminder and favorite a link.
                item.setDeleted(task.getRepeatType() != TaskRepeatType.NONE);
                item.setStarred(task.getIsLocationSet());
                item.setFavorite(task.getLink() != null);

                // When a parent exists, its task id replaces the positionInDateList value set in
                // depth above.
                if (task.getParent() != null) {
                    item.setDepth(task.getParent().getTaskId().intValue());
                }

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Whole tree from level 0 with no exclusion and no root level, so each row's level equals its
     * stored depth after write-back.
     */
    @Override
    public ArrayList<TreeNode> convertTasksToDateRows(List<SharedTask> taskList) {
        return collectTaskItems(taskList, 0, null, null);
    }

    /**
     * Tree whose row levels are relative to rootLevel; stored depths become tree level plus
     * rootLevel.
     */
    @Override
    public ArrayList<TreeNode> convertTaskItems(List<SharedTask> taskList, Integer rootLevel) {
        return collectTaskItems(taskList, 0, null, rootLevel);
    }

    /**
     * Tree without the task whose id is excludeTaskId. The check runs before recursion, so that
     * task's nested tasks are dropped with it.
     */
    @Override
    public ArrayList<TreeNode> convertTaskItemsRange(List<SharedTask> taskList, Integer excludeTaskId, Integer rootLevel) {
        return collectTaskItems(taskList, 0, excludeTaskId, rootLevel);
    }

    /**
     * Completed-task list grouped under day headers. A header is added before a task whenever its
     * completion label differs from the previous one, so tasks of one day must be adjacent in the
     * input to share a header. Task entries reuse Settings fields for task data.
     */
    @Override
    public ArrayList<Settings> convertTasksToSummaries(List<SharedTask> taskList) {

        ArrayList<Settings> items = new ArrayList<>();
        String dateHeader = "";

        if (taskList != null) {

            // Due day distances use this offset midnight, while completion and alert distances use
            // plain local midnight.
            Long startDate = DateUtils.todayStartOffsetMillis();
            Long today = DateUtils.todayStartMillis();

            for (SharedTask task : taskList) {

                Long date = task.getCompletionDate();
                int dayLag = DateUtils.daysBetween(today, date);
                String currentDateHeader = DateUtils.relativeDayLabel(date, dayLag);

                // a header row starts every new completion day
                if (!dateHeader.equals(currentDateHeader)) {
                    dateHeader = currentDateHeader;
                    Settings header = new Settings();
                    header.setNotifications(true);
                    header.setApiKey(currentDateHeader);
                    // The header's page number holds the day lag, e.g. -1 for tasks completed
                    // yesterday.
                    header.setPageNumber(dayLag);
                    items.add(header);
                }

                Settings item = new Settings();
                item.setPageSize(task.getTaskId().intValue());
                item.setServerUrl(task.getTitle());
                item.setDarkMode(task.getIsCompleted());
                item.setVibrate(task.getIsDueSet());
                item.setRetryCount(DateUtils.daysBetween(startDate, task.getDueDate()));
                item.setUserName(DateUtils.dayLabel(task.getDueDate(), item.getRetryCount()));
                item.setSound(task.getIsAlertSet());
                item.setMaxRetries(DateUtils.daysBetween(today, task.getAlertDate()));
                item.setLocale(DateUtils.dayWithTimeLabel(task.getAlertDate(), item.getMaxRetries()));
                item.setAutoSync(task.getDescription() != null);
                item.setOfflineMode(task.getRepeatType() != TaskRepeatType.NONE);
                item.setCompactView(task.getIsLocationSet());
                item.setDebugLogging(task.getLink() != null);

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Depth-first pre-order walk: each task is followed by its nested tasks, taken from
     * findSiblingsOf, before the next task. The walk recurses once per nesting level. level counts
     * steps from the first list, and excludeTaskId and rootLevel pass unchanged to every depth.
     */
    private ArrayList<TreeNode> collectTaskItems(List<SharedTask> taskList, int level, Integer excludeTaskId, Integer rootLevel) {

        ArrayList<TreeNode> items = new ArrayList<>();

        if (taskList != null) {

            for (SharedTask task : taskList) {

                // intValue on both sides compares numbers, not Integer identity.
                if (excludeTaskId != null && task.getTaskId().intValue() == excludeTaskId.intValue()) {
                    continue;
                }

                // convertTaskItem may update the stored depth, so walking the tree also brings
                // depths in line with it.
                items.add(convertTaskItem(task, level, rootLevel));

                final List<SharedTask> nestedTasks = mTaskRepository.findSiblingsOf(task);

                // nested tasks follow their parent one level deeper, unless the parent is collapsed
                if (nestedTasks != null && !nestedTasks.isEmpty() && !task.getIsCollapsed()) {
                    items.addAll(collectTaskItems(nestedTasks, level + 1, excludeTaskId, rootLevel));
                }
            }
        }

        return items;
    }

    /**
     * Builds one tree row and keeps the stored depth in step with the tree. Example: level 1 under
     * rootLevel 2 gives currentLevel 3, so a task stored at depth 2 is set to 3 and saved through
     * update6, and the row level is 3 - 2 = 1. With rootLevel null the row level is the depth
     * itself.
     */
    @Override
    public TreeNode convertTaskItem(SharedTask task, int level, Integer rootLevel) {

        int taskPosition = mTaskRepository.getTaskPosition(task);
        boolean hasNodes = taskPosition > 0;

        TreeNode item = new TreeNode();
        item.setPriority(task.getTaskId().intValue());
        item.setName(task.getTitle());
        item.setDescription(task.getSharedList().getName());
        item.setSelected(hasNodes);
        item.setExpanded(task.getIsCompleted());
        item.setVisible(task.getIsCollapsed());
        item.setEnabled(task.getSharedList().getIsShared());

        // store the depth again when it no longer matches the tree position
        int currentLevel = level + (rootLevel != null ? rootLevel : 0);
        // Each mismatch costs a store write, so the first conversion after tasks move can write
        // many rows.
        if (currentLevel != task.getDepth()) {
            task.setDepth(currentLevel);
            mTaskRepository.update6(task);
        }

        if (rootLevel != null) {
            item.setLevel(task.getDepth() - rootLevel);
        } else {
            item.setLevel(task.getDepth());
        }

        item.setPriority(task.getPosition());
        item.setDepth(task.getPositionInDateList());
        item.setPinned(task.getIsDueSet());
        item.setOrder(DateUtils.daysBetween(DateUtils.todayStartOffsetMillis(), task.getDueDate()));
        item.setCode(DateUtils.dayLabel(task.getDueDate(), item.getOrder()));
        item.setTimestamp(task.getDueDate());
        item.setChecked(task.getIsAlertSet());
        item.setOffset(DateUtils.daysBetween(DateUtils.todayStartMillis(), task.getAlertDate()));
        item.setPath(DateUtils.dayWithTimeLabel(task.getAlertDate(), item.getOffset()));
        item.setArchived(task.getDescription() != null);
        item.setDeleted(task.getRepeatType() != TaskRepeatType.NONE);
        item.setStarred(task.getIsLocationSet());
        item.setFavorite(task.getLink() != null);

        if (task.getParent() != null) {
            item.setDepth(task.getParent().getTaskId().intValue());
        }

        return item;
    }

    /**
     * One row per member; the signed-in user's row takes photo, email and names from the local
     * user record and is pinned.
     */
    @Override
    public ArrayList<ViewState> convertMembers(List<ListMember> memberList) {

        ArrayList<ViewState> items = new ArrayList<>();

        if (memberList != null) {

            // Read once before the loop; it must be non-null for the comparisons below.
            User owner = mUserRepository.getUser();

            for (ListMember listMember : memberList) {

                ViewState item = new ViewState();

                if (owner.getUserGuid().equals(listMember.getUserGuid())) {
                    // details of the signed-in user
                    item.setFooter(owner.getPhotoUrl());
                    item.setTitle(owner.getEmail());
                    item.setSubtitle(owner.getFirstName());
                    item.setSummary(owner.getLastName());
                    item.setPinned(true);
                } else {
                    // details of another member
                    item.setFooter(listMember.getAvatarUrl());
                    item.setTitle(listMember.getEmail());
                    item.setSubtitle(listMember.getFirstName());
                    item.setSummary(listMember.getLastName());
                }

                // Position holds the member id and expanded whether that member owns the list;
                // each row is selected.
                item.setPosition(listMember.getListMemberId());
                item.setExpanded(listMember.getIsOwner());
                item.setSelected(true);

                // The condition reduces to: the list is owned by the signed-in user, or this row
                // is that user.
                if (listMember.getSharedList().getIsOwner() || (!listMember.getSharedList().getIsOwner() && owner.getUserGuid().equals(listMember.getUserGuid()))) {
                    item.setChecked(true);
                }

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Invitation rows carry the invitation id in count and the email as title; each is unselected
     * and checked.
     */
    @Override
    public ArrayList<ViewState> convertInvitations(List<ListInvitation> invitationList) {

        ArrayList<ViewState> items = new ArrayList<>();
        if (invitationList != null) {

            for (ListInvitation item : invitationList) {

                ViewState viewModel = new ViewState();

                viewModel.setCount(item.getListInvitationId());
                viewModel.setTitle(item.getEmail());
                viewModel.setSelected(false);
                viewModel.setChecked(true);

                items.add(viewModel);
            }
        }

        return items;
    }

    @Override
    public ArrayList<Record> convertNotifications(List<Notification> notificationList) {

        // Computed once per call, so every notification's day distance uses the same midnight even
        // if the loop crosses it.
        Long today = DateUtils.todayStartMillis();
        ArrayList<Record> items = new ArrayList<>();

        if (notificationList != null) {
            for (Notification item : notificationList) {

                Record record = new Record();

                record.setKey(item.getNotificationId());
                record.setName(item.getType());
                record.setDescription(item.getMessage());
                record.setLink(item.getSenderAvatar());
                record.setActive(item.getIsActive());
                // The creation distance is from plain local midnight, matching dayWithTimeLabel's
                // device-zone formatting.
                int offset = DateUtils.daysBetween(today, item.getCreationDate());
                record.setName(DateUtils.dayWithTimeLabel(item.getCreationDate(), offset));

                items.add(record);
            }
        }

        return items;
    }

    /**
     * Copies the listed fields from the API model onto the given user, creating one when user is
     * null; model must not be null. On an existing user, fields not set here keep their old
     * values.
     */
    @Override
    public User updateUserFromModel(UserModel model, User user) {

        if (user == null) {
            user = new User();
        }

        user.setUserGuid(model.UserId);
        user.setEmail(model.Email);
        user.setFirstName(model.FirstName);
        user.setLastName(model.LastName);
        user.setModificationDate(model.ModificationDate);
        user.setPhotoUrl(model.PhotoUrl);
        user.setPhotoModificationDate(model.PhotoModificationDate);
        user.setLanguage(model.Language);
        user.setDateFormat(model.DateFormat);
        user.setHasGoogleAccount(model.HasGoogleAccount);
        user.setHasNormalAccount(model.HasNormalAccount);
        user.setIsDesktopNotificationsEnabled(model.IsDesktopNotificationsEnabled);
        user.setIsSharedEmailNotificationsEnabled(model.IsSharedEmailNotificationsEnabled);
        user.setIsPro(model.IsPro);
        user.setIsWidgetEnabled(model.IsWidgetEnabled);
        user.setProExpirationDate(model.ProExpirationDate);
        user.setMaxCurrentTasks(model.MaxCurrentTasks);
        user.setMaxLists(model.MaxLists);
        user.setMaxListMembers(model.MaxListMembers);
        user.setMaxLocationReminders(model.MaxLocationReminders);
        user.setMaxSharedLists(model.MaxSharedLists);
        user.setCompletedHistoryDays(model.CompletedHistoryDays);

        // The boolean flag is stored as a TutorialShowStatus value, SHOW or DO_NOT_SHOW.
        if (model.ShowTutorial) {
            user.setShowTutorial(TutorialShowStatus.SHOW.getValue());
        } else {
            user.setShowTutorial(TutorialShowStatus.DO_NOT_SHOW.getValue());
        }

        return user;
    }

    /**
     * Builds a list model for an imported list, owned by owner, which must be non-null whenever
     * the import is. A null import yields a model with only defaults and no details or position.
     */
    @Override
    public SharedListModel convertGoogleImportList(GoogleImportListModel googleImportListModel, User owner) {

        SharedListModel sharedListModel = new SharedListModel();

        if (googleImportListModel != null) {

            sharedListModel.Id = googleImportListModel.Id;

            // details
            sharedListModel.ListDetails = new SharedListDetailsModel();
            // The creation date is taken from the import's modification date, the list is marked
            // owned, and it counts as inbox exactly when the import is not editable.
            sharedListModel.ListDetails.CreationDate = googleImportListModel.ModificationDate;
            sharedListModel.ListDetails.DeletionDate = googleImportListModel.DeletionDate;
            sharedListModel.ListDetails.IsDeleted = googleImportListModel.IsDeleted;
            sharedListModel.ListDetails.IsInbox = !googleImportListModel.IsEditable;
            sharedListModel.ListDetails.IsOwner = true;
            sharedListModel.ListDetails.ModificationDate = googleImportListModel.ModificationDate;
            sharedListModel.ListDetails.OwnerId = owner.getUserGuid();
            sharedListModel.ListDetails.Name = googleImportListModel.Name;

            // position
            sharedListModel.ListPosition = new SharedListPositionModel();
            sharedListModel.ListPosition.ModificationDate = googleImportListModel.ModificationDate;
            sharedListModel.ListPosition.Position = googleImportListModel.Position;
        }

        return sharedListModel;
    }
}
