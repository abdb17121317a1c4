/*
 * Maps one invitation row for ORMLite: the invitee's email, three response flags, an owner id, a
 * sync flag and a link to the shared list the invitation is for. ORMLite reads and writes the
 * annotated fields directly, so assigning the public fields stores the same values as calling the
 * setters.
 */
package com.valrovel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ListInvitation {
    /**
     * Assigned by the database on create and written back into this field by ORMLite, so it is
     * null on an object that has not been stored yet.
     */
    @DatabaseField(generatedId = true)
    private Integer ListInvitationId;
    @DatabaseField
    private String ListInvitationGuid;
    @DatabaseField
    private String OwnerId;
    @DatabaseField
    public String Email;
    @DatabaseField
    public boolean IsAccepted;
    @DatabaseField
    public boolean IsDeleted;
    @DatabaseField
    public boolean IsResponded;
    @DatabaseField
    private boolean IsSynchronize;
    /**
     * Only the list's id is stored, in column SharedListId; because of foreignAutoRefresh, each
     * query that loads an invitation also queries that SharedList row so its fields are populated.
     */
    @DatabaseField(columnName = "SharedListId", foreign = true, foreignAutoRefresh = true)
    private SharedList SharedList;

    public Integer getListInvitationId() { return ListInvitationId; }
    public void setListInvitationId(Integer listInvitationId) {
        ListInvitationId = listInvitationId;
    }

    public String getListInvitationGuid() { return ListInvitationGuid; }
    public void setListInvitationGuid(String listInvitationGuid) {
        ListInvitationGuid = listInvitationGuid;
    }

    public String getOwnerId() { return OwnerId; }
    public void setOwnerId(String ownerId) {
        OwnerId = ownerId;
    }

    public String getEmail() { return Email; }
    public void setEmail(String email) {
        Email = email;
    }

    public boolean getIsAccepted() { return IsAccepted; }
    public void setIsAccepted(boolean isAccepted) {
        IsAccepted = isAccepted;
    }

    public boolean getIsDeleted() { return IsDeleted; }
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public boolean getIsResponded() { return IsResponded; }
    public void setIsResponded(boolean isResponded) {
        IsResponded = isResponded;
    }

    public boolean getIsSynchronize() { return IsSynchronize; }
    public void setIsSynchronize(boolean isSynchronize) {
        IsSynchronize = isSynchronize;
    }

    public SharedList getSharedList() { return SharedList; }
    public void setSharedList(SharedList sharedList) {
        SharedList = sharedList;
    }
}
