/*
 * Maps one notification row for ORMLite: subject, message, sender avatar and recipient email,
 * several nullable timestamps, active and deleted flags, a numeric type, a sync flag and an
 * optional link to a ListInvitation. ORMLite reads and writes the annotated fields directly, so
 * assigning the public fields persists the same as calling the setters.
 */
package com.valrovel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Notification {
    /**
     * Assigned by the database on create and written back by ORMLite; null on an object that has
     * not been stored.
     */
    @DatabaseField(generatedId = true)
    private Integer NotificationId;

    @DatabaseField
    private String NotificationGuid;

    /**
     * Boxed Long, so an unset date stays null in its nullable column rather than becoming zero;
     * the same holds for SentAt, DeactivationDate and DeletionDate.
     */
    @DatabaseField(canBeNull = true)
    public Long CreationDate;

    @DatabaseField
    public String Message;

    @DatabaseField
    public String SenderAvatar;

    @DatabaseField
    public String Subject;

    @DatabaseField
    public String Email;

    @DatabaseField(canBeNull = true)
    public Long SentAt;

    /**
     * Primitive flag, so a new notification starts inactive until this is set.
     */
    @DatabaseField
    public boolean IsActive;

    @DatabaseField
    public boolean IsDeleted;

    @DatabaseField(canBeNull = true)
    public Long DeactivationDate;

    /**
     * Plain int with no enum mapping, so an unset type is stored as 0.
     */
    @DatabaseField
    public int Type;

    @DatabaseField(canBeNull = true)
    public Long DeletionDate;

    @DatabaseField
    private boolean IsSynchronize;

    /**
     * Stores only the invitation id in column ListInvitationId; foreignAutoRefresh loads that
     * invitation on query, and the invitation's own auto-refreshed SharedList is loaded in turn,
     * costing one more query per level.
     */
    @DatabaseField(columnName = "ListInvitationId", foreign = true, foreignAutoRefresh = true)
    private  ListInvitation ListInvitation;

    public Integer getNotificationId() { return NotificationId; }
    public void setNotificationId(Integer notificationId) {
        NotificationId = notificationId;
    }

    public String getNotificationGuid() { return NotificationGuid; }
    public void setNotificationGuid(String notificationGuid) {
        NotificationGuid = notificationGuid;
    }

    public Long getCreationDate() { return CreationDate; }
    public void setCreationDate(Long creationDate) { CreationDate = creationDate; }

    public String getMessage() { return Message; }
    public void setMessage(String message) {
        Message = message;
    }

    public String getSenderAvatar() { return SenderAvatar; }
    public void setSenderAvatar(String senderAvatar) {
        SenderAvatar = senderAvatar;
    }

    public String getSubject() { return Subject; }
    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getEmail() { return Email; }
    public void setEmail(String email) {
        Email = email;
    }

    public Long getSentAt() { return SentAt; }
    public void setSentAt(Long sentAt) { SentAt = sentAt; }

    public boolean getIsActive() { return IsActive; }
    public void setIsActive(boolean isActive) {
        IsActive = isActive;
    }

    public boolean getIsDeleted() { return IsDeleted; }
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public Long getDeactivationDate() { return DeactivationDate; }
    public void setDeactivationDate(Long deactivationDate) { DeactivationDate = deactivationDate; }

    public int getType() { return Type; }
    public void setType(int type) {
        Type = type;
    }

    public Long getDeletionDate() { return DeletionDate; }
    public void setDeletionDate(Long deletionDate) { DeletionDate = deletionDate; }

    public boolean getIsSynchronize() { return IsSynchronize; }
    public void setIsSynchronize(boolean isSynchronize) {
        IsSynchronize = isSynchronize;
    }

    public ListInvitation getListInvitation() { return ListInvitation; }
    public void setListInvitation(ListInvitation listInvitation) {
        ListInvitation = listInvitation;
    }
}
