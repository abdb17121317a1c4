package com.valrovel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Personal list of the older schema. Its rows are copied into SharedList when the database is
 * upgraded; Task points at it through the TaskListId column.
 */
@DatabaseTable
public class TaskList {
    @DatabaseField(generatedId = true)
    private Integer TaskListId;

    @DatabaseField
    private String TaskListGuid;

    @DatabaseField
    private String Name;

    @DatabaseField(dataType = DataType.DOUBLE)
    private double Position;

    @DatabaseField
    private String Color;

    @DatabaseField
    private boolean IsEditable;

    @DatabaseField
    private boolean IsDeleted;

    @DatabaseField(canBeNull = true)
    private Long DeletionDate;

    @DatabaseField(canBeNull = true)
    private Long ModificationDate;

    public Integer getTaskListId() { return TaskListId; }
    public void setTaskListId(Integer taskListId) {
        TaskListId = taskListId;
    }

    public String getTaskListGuid() { return TaskListGuid; }
    public void setTaskListGuid(String taskListGuid) {
        TaskListGuid = taskListGuid;
    }

    public String getName() { return Name; }
    public void setName(String name) {
        Name = name;
    }

    public double getPosition() { return Position; }
    public void setPosition(double position) {
        Position = position;
    }

    public String getColor() { return Color; }
    public void setColor(String color) {
        Color = color;
    }

    public boolean getIsEditable() { return IsEditable; }
    public void setIsEditable(boolean isEditable) {
        IsEditable = isEditable;
    }

    public boolean getIsDeleted() { return IsDeleted; }
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public Long getDeletionDate() { return DeletionDate; }
    public void setDeletionDate(Long deletionDate) {
        DeletionDate = deletionDate;
    }

    public Long getModificationDate() { return ModificationDate; }
    public void setModificationDate(Long modificationDate) {
        ModificationDate = modificationDate;
    }
}
