/*
 * ORMLite maps this class to a table whose columns take the field names, so renaming a field
 * renames its column. Only the guid, name, position and color have setters here; the id, flags and
 * dates are filled when ORMLite reads a row.
 */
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
    /**
     * The database assigns this id when the row is created and ORMLite writes it back, so it stays
     * null on an unsaved object.
     */
    @DatabaseField(generatedId = true)
    private Integer TaskListId;

    @DatabaseField
    private String TaskListGuid;

    @DatabaseField
    private String Name;

    /**
     * Stored as a double column; getPosition returns 0 for an object never given a position.
     */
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

    public void setColor(String color) {
        Color = color;
    }

    public boolean getIsEditable() { return IsEditable; }

    public boolean getIsDeleted() { return IsDeleted; }

    public Long getDeletionDate() { return DeletionDate; }

    public Long getModificationDate() { return ModificationDate; }
}
