/*
 * Accepts a list invitation on the server and copies the shared list, its members and its tasks
 * from the response into local repositories, then opens that list. Callers must set the
 * notification and the invitation before the task runs. acceptInvitation posts the request and
 * parses the JSON reply with Gson. It stores the list first, then each member, then each task, and
 * finally deactivates the notification. It returns the list's local id, and onSuccess uses that id
 * to open MainActivity on the shared menu.
 */
package com.fendeno;

import android.app.Activity;
import android.content.Intent;

import com.valrovel.apimodel.MemberModel;
import com.valrovel.apimodel.SharedListModel;
import com.valrovel.apimodel.TaskSyncModel;
import com.valrovel.helpers.ActivityAsyncTask;
import com.valrovel.helpers.ApiClient;
import com.valrovel.helpers.NullSafeLongs;
import com.valrovel.helpers.TimestampDeserializer;
import com.valrovel.enumerator.ContentMenuType;
import com.valrovel.enumerator.TaskRepeatType;
import com.valrovel.model.ListInvitation;
import com.valrovel.model.ListMember;
import com.valrovel.model.Notification;
import com.valrovel.model.SharedList;
import com.valrovel.model.SharedTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptInvitationTask extends ActivityAsyncTask {

    /**
     * Must be set through setNotification before call runs; its guid is posted and it is
     * deactivated at the end.
     */
    private Notification notification;

    /**
     * Must be set through setListInvitation before call runs; only its guid is read.
     */
    private ListInvitation listInvitation;

    /**
     * Screen that supplies the context and repositories, and that is replaced by MainActivity on
     * success.
     */
    final NotificationsListActivity activity2;

    @Override
    protected void onSuccess(Object result) {
        // The cast matches the Integer local list id returned by acceptInvitation.
        openSharedList((Integer)result);
    }

    public Object call() throws JSONException {
        return acceptInvitation();
    }

    protected AcceptInvitationTask (NotificationsListActivity activity2, Activity activity) {
        super(activity);
        this.activity2 = activity2;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setListInvitation(ListInvitation listInvitation) {
        this.listInvitation = listInvitation;
    }

    /**
     * Returns the local id of the stored list; throws JSONException if the reply is not an object
     * holding the string fields List, Members and Tasks.
     */
    public Integer acceptInvitation() throws JSONException {
        ApiClient client = new ApiClient(activity2.mContext);
        client.setPath("/api/Notifications/Accept");
        client.addParam("NotificationId", notification.getNotificationGuid());
        client.addParam("ListInvitationId", listInvitation.getListInvitationGuid());
        client.addParam("IsAccepted", Boolean.toString(true));
        // Posts NotificationId, ListInvitationId and IsAccepted=true, and takes the reply body as
        // a string.
        String response = client.post(true);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Long fields in the list and task models are read through TimestampDeserializer.
        gsonBuilder.registerTypeAdapter(Long.class, new TimestampDeserializer());
        Gson gson = gsonBuilder.create();
        JSONObject object = new JSONObject(response);
        SharedListModel sharedListModel = gson.fromJson(object.getString("List"), SharedListModel.class);

        // Members
        Type membersType = new SharedListMembersTypeToken(this).getType();
        // Members are parsed with a plain Gson instance, so the Long adapter registered above does
        // not apply to them.
        List<MemberModel> listMemberDtos = new Gson().fromJson(object.getString("Members"), membersType);

        // Tasks
        Type tasksType = new SharedTasksTypeToken(this).getType();
        List<TaskSyncModel> taskDtos = gson.fromJson(object.getString("Tasks"), tasksType);

        SharedList sharedList = new SharedList();
        sharedList.setSharedListGuid(sharedListModel.Id);
        sharedList.setIsShared(true);
        sharedList.setName(sharedListModel.ListDetails.Name);
        sharedList.setCreationDate(sharedListModel.ListDetails.CreationDate);
        sharedList.setDeletionDate(sharedListModel.ListDetails.DeletionDate);
        sharedList.setModificationDate(sharedListModel.ListDetails.ModificationDate);
        sharedList.setIsDeleted(sharedListModel.ListDetails.IsDeleted);
        sharedList.setOwnerGuid(sharedListModel.ListDetails.OwnerId);
        sharedList.setIsOwner(sharedListModel.ListDetails.IsOwner);
        sharedList.setPosition(sharedListModel.ListPosition.Position);
        sharedList.setPositionModificationDate(sharedListModel.ListPosition.ModificationDate);
        sharedList.setIsSynchronize(true);
        // The list is stored before any task so that the findByGuid lookup for each task's ListId
        // can find it, and its id is returned from this same object at the end.
        activity2.mSharedListRepository.add(sharedList);

        // Each member is stored as already synchronized and linked to the new list.
        for (MemberModel memberDto : listMemberDtos) {
            ListMember member = new ListMember();
            member.setListMemberGuid(memberDto.MemberId);
            member.setUserGuid(memberDto.UserId);
            member.setIsOwner(memberDto.IsOwner);
            member.setAvatarUrl(memberDto.AvatarUrl);
            member.setEmail(memberDto.Email);
            member.setFirstName(memberDto.FirstName);
            member.setLastName(memberDto.LastName);
            member.setIsDeleted(memberDto.IsDeleted);
            member.setSharedList(sharedList);
            member.setIsSynchronize(true);
            activity2.mListMemberRepository.add(member);
        }

        for (TaskSyncModel taskDto : taskDtos) {
            // Sync values
            SharedTask sharedTask = new SharedTask();
            sharedTask.setExistOnServer(true);
            sharedTask.setTaskGuid(taskDto.TaskId);

            // Details values
            sharedTask.setTitle(taskDto.TaskDetails.Title);
            sharedTask.setDescription(taskDto.TaskDetails.Description);
            sharedTask.setLink(taskDto.TaskDetails.Link);
            sharedTask.setDepth(taskDto.TaskDetails.Depth);
            sharedTask.setCreationDate(taskDto.TaskDetails.CreationDate);
            sharedTask.setModificationDate(taskDto.TaskDetails.ModificationDate);
            sharedTask.setIsDeleted(taskDto.TaskDetails.IsDeleted);
            sharedTask.setDeletionDate(taskDto.TaskDetails.DeletionDate);
            sharedTask.setIsCompleted(taskDto.TaskDetails.IsCompleted);
            sharedTask.setCompletionDate(taskDto.TaskDetails.CompletionDate);
            sharedTask.setIsMovedToCompleted(taskDto.TaskDetails.IsMovedToCompleted);

            // Position values
            sharedTask.setPosition(taskDto.TaskPosition.Position);
            sharedTask.setPositionModificationDate(taskDto.TaskPosition.ModificationDate);

            // Dates
            sharedTask.setRepeatType(TaskRepeatType.fromValue(taskDto.TaskDates.RepeatType));
            sharedTask.setDueDate(taskDto.TaskDates.DueDate);
            // The due flag only records whether the server sent a due date.
            sharedTask.setIsDueSet(taskDto.TaskDates.DueDate != null);
            sharedTask.setDateModificationDate(taskDto.TaskDates.ModificationDate);

            if (taskDto.PersonalValues != null) {
                // Personal values
                if (!NullSafeLongs.equalsNullSafe(sharedTask.getAlertDate(), taskDto.PersonalValues.AlertDate)) {
                    sharedTask.setSnoozeDate(null);
                }
                sharedTask.setIsNotified(taskDto.PersonalValues.IsNotified);

                // The alert flag only records whether the server sent an alert date.
                sharedTask.setIsAlertSet(taskDto.PersonalValues.AlertDate != null);
                sharedTask.setAlertDate(taskDto.PersonalValues.AlertDate);

                sharedTask.setPositionInDateList(taskDto.PersonalValues.PositionInDateList);
                sharedTask.setPersonalValuesModificationDate(taskDto.PersonalValues.ModificationDate);

                // Location fields are copied when no location is set locally and the server sent a
                // modification date, or when a location is set and the local personal-values date
                // is not newer than the server's.
                if ((!sharedTask.getIsLocationSet() && taskDto.PersonalValues.ModificationDate != null) ||
                    (sharedTask.getIsLocationSet() && sharedTask.getPersonalValuesModificationDate() <= taskDto.PersonalValues.ModificationDate)) {
                    sharedTask.setLocationName(taskDto.PersonalValues.LocationName);
                    sharedTask.setLocationLatitude(taskDto.PersonalValues.LocationLatitude);
                    sharedTask.setLocationLongitude(taskDto.PersonalValues.LocationLongitude);
                    sharedTask.setLocationNotificationType(taskDto.PersonalValues.LocalizationNotificationType);
                    // A radius of 0.0 falls back to 100.0, so 0.0 becomes 100.0 while 250.0 is
                    // kept.
                    sharedTask.setLocationRadius(taskDto.PersonalValues.LocationRadius != 0.0 ? taskDto.PersonalValues.LocationRadius : 100.0);
                    sharedTask.setIsLocationSet(taskDto.PersonalValues.LocationName != null);
                }
            }

            sharedTask.setIsSynchronize(true);

            // The list is resolved from the task's own ListId and is null when no stored list has
            // that guid.
            SharedList parentTaskList = activity2.mSharedListRepository.findByGuid(taskDto.ListId);

            // The parent is looked up by guid among stored tasks, so it is found only if it was
            // stored before this task.
            if (taskDto.TaskDetails.ParentId != null) {
                // Set parent task
                sharedTask.setParent(activity2.mSharedTaskRepository.findByGuid(taskDto.TaskDetails.ParentId));

                // Depth correction
                if (sharedTask.getParent() != null && sharedTask.getDepth() == sharedTask.getParent().getDepth()) {
                    sharedTask.setParent(sharedTask.getParent().getParent());

                    if (sharedTask.getParent() != null) {
                        sharedTask.setPosition(activity2.mSharedTaskRepository.getAverageDuration(sharedTask.getParent().getTaskId()) + 10);
                    } else {
                        sharedTask.setPosition(activity2.mSharedTaskRepository.sumDuration(parentTaskList.getSharedListId().intValue()) + 10);
                    }
                    sharedTask.setIsSynchronize(false);
                }
            } else {
                sharedTask.setParent(null);
            }

            // Tasks of a list that is marked deleted are stored as deleted, without a parent and
            // not synchronized.
            if (parentTaskList != null && parentTaskList.getIsDeleted())
            {
                sharedTask.setIsDeleted(true);
                sharedTask.setParent(null);
                sharedTask.setIsSynchronize(false);
            }

            sharedTask.setSharedList(parentTaskList);
            activity2.mSharedTaskRepository.add(sharedTask);
        }

        // The notification is deactivated only after every insert, so an exception earlier leaves
        // it active.
        notification.setIsActive(false);
        activity2.mNotificationRepository.update(notification);
        return sharedList.getSharedListId();
    }

    @Override
    protected void onError(Exception ex) {
        super.onError(ex);
    }

    /**
     * Clears the back stack and opens MainActivity on the shared content menu with the given local
     * list id, then closes the notifications screen.
     */
    protected void openSharedList(Integer sharedListLocalId) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("contentMenuType", ContentMenuType.SHARED.getValue());
        intent.putExtra("taskListId", sharedListLocalId);
        activity2.startActivity(intent);
        activity2.finish();
    }
}
