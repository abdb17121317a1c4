/*
 * Holds the columns shared by Task and SharedTask: identity and server-sync flags, title,
 * description and link, ordering in the list and in the date list, hierarchy depth, completion,
 * deletion, due, alert, snooze and repeat settings, and a location with its radius and
 * notification flags. ORMLite also maps the fields of a superclass, so each subclass table carries
 * all these columns alongside its own. The class only stores values; no method here derives one
 * field from another, so callers keep pairs such as IsDueSet and DueDate in step themselves.
 */
package com.valrovel.model;

import com.valrovel.enumerator.TaskRepeatType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public abstract class TaskBase {

    /**
     * Generated separately in each subclass table, so a Task and a SharedTask can end up with the
     * same TaskId.
     */
    @DatabaseField(generatedId = true)
    private Integer TaskId;

    @DatabaseField
    private String TaskGuid;

    /**
     * Not null with a column default of false; the primitive means a new object also starts false.
     */
    @DatabaseField(canBeNull = false, defaultValue = "false")
    private boolean ExistOnServer;

    @DatabaseField
    private boolean IsSynchronize;

    @DatabaseField
    private boolean IsCollapsed;

    /**
     * Boxed Boolean on a not-null column with default true: a new object holds null here until
     * set, so getIsCollapsedOnDateList can return null and unboxing it into a boolean would throw
     * NullPointerException.
     */
    @DatabaseField(canBeNull = false, defaultValue = "true")
    private Boolean IsCollapsedOnDateList;

    @DatabaseField
    private String Title;

    @DatabaseField
    private String Description;

    @DatabaseField
    private String Link;

    /**
     * Primitive doubles default to 0.0; PositionInDateList below is a second, independent ordering
     * with its own modification date.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double Position;

    @DatabaseField
    private Long PositionModificationDate;

    /**
     * Primitive int, so a new task has depth 0; nothing here recomputes it from Parent when the
     * parent changes.
     */
    @DatabaseField
    private int Depth;

    /**
     * Boxed Long timestamps stay null when unset; the canBeNull=true on some of them matches
     * ORMLite's default, so CreationDate and the other unmarked Long columns are nullable too.
     */
    @DatabaseField
    private Long CreationDate;

    @DatabaseField(canBeNull = true)
    private Long ModificationDate;

    @DatabaseField
    private boolean IsCompleted;

    @DatabaseField(canBeNull = true)
    private Long CompletionDate;

    @DatabaseField
    private boolean IsMovedToCompleted;

    @DatabaseField
    private boolean IsDeleted;

    @DatabaseField(canBeNull = true)
    private Long DeletionDate;

    /**
     * Flag and date are separate columns: clearing IsDueSet leaves DueDate unchanged unless the
     * caller also sets it, and the same applies to IsAlertSet with AlertDate and IsLocationSet
     * with the location fields.
     */
    @DatabaseField
    private boolean IsDueSet;

    @DatabaseField(canBeNull = true)
    private Long DueDate;

    @DatabaseField
    private boolean IsAlertSet;

    @DatabaseField(canBeNull = true)
    private Long AlertDate;

    @DatabaseField(canBeNull = true)
    private Long SnoozeDate;

    /**
     * ENUM_INTEGER stores the constant's ordinal, e.g. the first constant as 0, which is also the
     * column default; reordering TaskRepeatType's constants would change what existing rows mean.
     * A new object holds null here until a value is set.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_INTEGER, defaultValue = "0")
    private TaskRepeatType RepeatType;

    @DatabaseField
    private boolean IsNotified;

    /**
     * Ordering of the task within the date list; primitive, so 0.0 until set, and
     * DateModificationDate records its own change time separately from PositionModificationDate.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double PositionInDateList;

    @DatabaseField
    private Long DateModificationDate;

    @DatabaseField
    private boolean IsLocationSet;

    @DatabaseField
    private String LocationName;

    @DatabaseField
    private String LocationNotificationType;

    /**
     * Primitive doubles, so an unset location reads as latitude 0.0, longitude 0.0 and radius 0.0
     * rather than null; check IsLocationSet before using them.
     */
    @DatabaseField(dataType = DataType.DOUBLE)
    private double LocationLatitude;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double LocationLongitude;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double LocationRadius;

    @DatabaseField(canBeNull = true)
    private Long LocationModificationDate;

    @DatabaseField
    private boolean IsLocationNotified;


    public Integer getTaskId() { return TaskId; }
    public void setTaskId(Integer taskId) {
        TaskId = taskId;
    }

    public String getTaskGuid() { return TaskGuid; }
    public void setTaskGuid(String taskGuid) {
        TaskGuid = taskGuid;
    }

    public boolean getExistOnServer() { return ExistOnServer; }
    public void setExistOnServer(boolean existOnServer) {
        ExistOnServer = existOnServer;
    }

    public boolean getIsSynchronize() { return IsSynchronize; }
    public void setIsSynchronize(boolean isSynchronize) {
        IsSynchronize = isSynchronize;
    }

    public boolean getIsCollapsed() { return IsCollapsed; }
    public void setIsCollapsed(boolean isCollapsed) {
        IsCollapsed = isCollapsed;
    }

    public Boolean getIsCollapsedOnDateList() { return IsCollapsedOnDateList; }
    public void setIsCollapsedOnDateList(Boolean isCollapsedOnDateList) {
        IsCollapsedOnDateList = isCollapsedOnDateList;
    }

    public String getTitle() { return Title; }
    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() { return Description; }
    public void setDescription(String description) {
        Description = description;
    }

    public String getLink() { return Link; }
    public void setLink(String link) {
        Link = link;
    }

    public double getPosition() { return Position; }
    public void setPosition(double position) {
        Position = position;
    }

    public Long getPositionModificationDate() { return PositionModificationDate; }
    public void setPositionModificationDate(Long positionModificationDate) {
        PositionModificationDate = positionModificationDate;
    }

    public int getDepth() { return Depth; }
    public void setDepth(int depth) {
        Depth = depth;
    }

    public Long getCreationDate() { return CreationDate; }
    public void setCreationDate(Long creationDate) {
        CreationDate = creationDate;
    }

    public Long getModificationDate() { return ModificationDate; }
    public void setModificationDate(Long modificationDate) {
        ModificationDate = modificationDate;
    }

    public boolean getIsCompleted() { return IsCompleted; }
    public void setIsCompleted(boolean isCompleted) {
        IsCompleted = isCompleted;
    }

    public Long getCompletionDate() { return CompletionDate; }
    public void setCompletionDate(Long completionDate) {
        CompletionDate = completionDate;
    }

    public boolean getIsMovedToCompleted() { return IsMovedToCompleted; }
    public void setIsMovedToCompleted(boolean isMovedToCompleted) {
        IsMovedToCompleted = isMovedToCompleted;
    }

    public boolean getIsDeleted() { return IsDeleted; }
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public Long getDeletionDate() { return DeletionDate; }
    public void setDeletionDate(Long deletionDate) {
        DeletionDate = deletionDate;
    }

    public boolean getIsDueSet() { return IsDueSet; }
    public void setIsDueSet(boolean isDueSet) {
        IsDueSet = isDueSet;
    }

    public Long getDueDate() { return DueDate; }
    public void setDueDate(Long dueDate) {
        DueDate = dueDate;
    }

    public boolean getIsAlertSet() { return IsAlertSet; }
    public void setIsAlertSet(boolean isAlertSet) {
        IsAlertSet = isAlertSet;
    }

    public Long getAlertDate() { return AlertDate; }
    public void setAlertDate(Long alertDate) {
        AlertDate = alertDate;
    }

    public Long getSnoozeDate() { return SnoozeDate; }
    public void setSnoozeDate(Long snoozeDate) { SnoozeDate = snoozeDate; }

    /**
     * Returns whatever is stored; can be null on an object that was never loaded or assigned.
     */
    public TaskRepeatType getRepeatType() { return RepeatType; }
    public void setRepeatType(TaskRepeatType repeatType) { RepeatType = repeatType; }

    public boolean getIsNotified() { return IsNotified; }
    public void setIsNotified(boolean isNotified) {
        IsNotified = isNotified;
    }

    public double getPositionInDateList() { return PositionInDateList; }
    public void setPositionInDateList(double positionInDateList) {
        PositionInDateList = positionInDateList;
    }

    public Long getDateModificationDate() { return DateModificationDate; }
    public void setDateModificationDate(Long dateModificationDate) {
        DateModificationDate = dateModificationDate;
    }

    public boolean getIsLocationSet() { return IsLocationSet; }
    public void setIsLocationSet(boolean isLocationSet) {
        IsLocationSet = isLocationSet;
    }

    public String getLocationName() { return LocationName; }
    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getLocationNotificationType() { return LocationNotificationType; }
    public void setLocationNotificationType(String locationNotificationType) {
        LocationNotificationType = locationNotificationType;
    }

    public double getLocationLatitude() { return LocationLatitude; }
    public void setLocationLatitude(double locationLatitude) { LocationLatitude = locationLatitude; }

    public double getLocationLongitude() { return LocationLongitude; }
    public void setLocationLongitude(double locationLongitude) {LocationLongitude = locationLongitude; }

    public double getLocationRadius() { return LocationRadius; }
    public void setLocationRadius(double locationRadius) {LocationRadius = locationRadius; }

    public Long getLocationModificationDate() { return LocationModificationDate; }
    public void setLocationModificationDate(Long locationModificationDate) { LocationModificationDate = locationModificationDate; }

    public boolean getIsLocationNotified() { return IsLocationNotified; }
    public void setIsLocationNotified(boolean isLocationNotified) {IsLocationNotified = isLocationNotified; }
}
