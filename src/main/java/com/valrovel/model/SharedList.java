/*
 * Maps one shared list row for ORMLite: name, ordering position, ownership, sharing, inbox,
 * deletion and leave flags, and sync bookkeeping. Two lazily filled foreign collections expose the
 * list's tasks and its members, each found through the child table's foreign column pointing back
 * at this row. ORMLite reads and writes the annotated fields directly, so the accessors only wrap
 * those fields.
 */
package com.valrovel.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SharedList {
    /**
     * Database-assigned key; SharedTask and ListInvitation rows refer to a list by this value in
     * their SharedListId column.
     */
    @DatabaseField(generatedId = true)
    private Integer SharedListId;

    @DatabaseField
    private String SharedListGuid;

    @DatabaseField
    private boolean IsShared;

    @DatabaseField
    private boolean IsSynchronize;

    /**
     * Declared not null with a column default of false, so the column never holds null and reads
     * as false unless set.
     */
    @DatabaseField(canBeNull = false, defaultValue = "false")
    private boolean IsInbox;

    @DatabaseField
    private String Name;

    @DatabaseField(canBeNull = true)
    private Long CreationDate;

    @DatabaseField(canBeNull = true)
    private Long ModificationDate;

    /**
     * Stored as a double; the primitive means an unset position is 0.0, not null.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double Position;

    /**
     * Boxed and left nullable by ORMLite's default, so this may be null, unlike the primitive
     * Position it accompanies.
     */
    @DatabaseField
    private Long PositionModificationDate;

    @DatabaseField
    private boolean IsOwner;

    @DatabaseField
    private String OwnerGuid;

    @DatabaseField
    private boolean IsDeleted;

    @DatabaseField(canBeNull = true)
    private Long DeletionDate;

    @DatabaseField(canBeNull = true)
    private Long LastSyncDate;

    @DatabaseField
    private String LastSyncId;

    @DatabaseField
    private boolean IsLastSyncId;

    @DatabaseField
    private boolean IsLeft;

    /**
     * ORMLite fills this when the list is loaded, holding SharedTask rows whose SharedListId
     * equals this SharedListId; with the default eager=false it queries the table each time it is
     * iterated, and adding to it inserts the task with its list set to this one.
     */
    @ForeignCollectionField
    private ForeignCollection<SharedTask> SharedTasks;

    /**
     * Filled the same way from the ListMember table, which ORMLite requires to have a foreign
     * field of type SharedList.
     */
    @ForeignCollectionField
    private ForeignCollection<ListMember> ListMembers;

    public Integer getSharedListId() { return SharedListId; }
    public void setSharedListId(Integer sharedListId) {
        SharedListId = sharedListId;
    }

    public String getSharedListGuid() { return SharedListGuid; }
    public void setSharedListGuid(String sharedListGuid) {
        SharedListGuid = sharedListGuid;
    }

    public boolean getIsShared() { return IsShared; }
    public void setIsShared(boolean isShared) {
        IsShared = isShared;
    }

    public boolean getIsSynchronize() { return IsSynchronize; }
    public void setIsSynchronize(boolean isSynchronize) {
        IsSynchronize = isSynchronize;
    }

    public boolean getIsInbox() { return IsInbox; }
    public void setIsInbox(boolean isInbox) {
        IsInbox = isInbox;
    }

    public String getName() { return Name; }
    public void setName(String name) {
        Name = name;
    }

    public Long getCreationDate() { return CreationDate; }
    public void setCreationDate(Long creationDate) {
        CreationDate = creationDate;
    }

    public Long getModificationDate() { return ModificationDate; }
    public void setModificationDate(Long modificationDate) {
        ModificationDate = modificationDate;
    }

    public double getPosition() { return Position; }
    public void setPosition(double position) {
        Position = position;
    }

    public Long getPositionModificationDate() { return PositionModificationDate; }
    public void setPositionModificationDate(Long positionModificationDate) {
        PositionModificationDate = positionModificationDate;
    }

    public boolean getIsOwner() { return IsOwner; }
    public void setIsOwner(boolean isOwner) {
        IsOwner = isOwner;
    }

    public String getOwnerGuid() { return OwnerGuid; }
    public void setOwnerGuid(String ownerGuid) {
        OwnerGuid = ownerGuid;
    }

    public boolean getIsDeleted() { return IsDeleted; }
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public Long getDeletionDate() { return DeletionDate; }
    public void setDeletionDate(Long deletionDate) {
        DeletionDate = deletionDate;
    }

    public Long getLastSyncDate() { return LastSyncDate; }
    public void setLastSyncDate(Long lastSyncDate) {
        LastSyncDate = lastSyncDate;
    }

    public String getLastSyncId() { return LastSyncId; }
    public void setLastSyncId(String lastSyncId) {
        LastSyncId = lastSyncId;
    }

    public boolean getIsLastSyncId() { return IsLastSyncId; }
    public void setIsLastSyncId(boolean isLastSyncId) {
        IsLastSyncId = isLastSyncId;
    }

    public ForeignCollection<SharedTask> getSharedTasks() { return SharedTasks; }
    public void setSharedTasks(ForeignCollection<SharedTask> sharedTasks) {
        SharedTasks = sharedTasks;
    }

    public ForeignCollection<ListMember> getListMembers() { return ListMembers; }
    public void setListMembers(ForeignCollection<ListMember> listMembers) {
        ListMembers = listMembers;
    }

    /**
     * Named isLeft/setLeft rather than getIsLeft/setIsLeft like the other flags; persistence is
     * unaffected because ORMLite binds to the field, not to accessor names.
     */
    public boolean isLeft() {
        return IsLeft;
    }

    public void setLeft(boolean left) {
        IsLeft = left;
    }
}
