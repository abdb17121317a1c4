/*
 * Maps a task in a TaskList with the inherited task columns, a parent link, lazily loaded children
 * and the owning list; it mirrors SharedTask but points at TaskList instead of SharedList.
 */
package com.valrovel.model;

import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Task extends TaskBase {
    /**
     * Same self-reference as in SharedTask: the parent is inserted on create if it has no id yet
     * and is loaded on query.
     */
    @DatabaseField(columnName = "ParentId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Task Parent;

    @ForeignCollectionField(eager = false)
    private BaseForeignCollection<Task, Integer> Childs;

    @DatabaseField(columnName = "TaskListId", foreign = true, foreignAutoRefresh = true)
    private TaskList TaskList;

    public Task getParent() {
        return Parent;
    }

    public void setParent(Task parent) {
        Parent = parent;
    }

    public BaseForeignCollection<Task, Integer> getChilds() {
        return Childs;
    }

    public void setChilds(BaseForeignCollection<Task, Integer> childs) {
        Childs = childs;
    }

    public TaskList getTaskList() { return TaskList; }
    public void setTaskList(TaskList taskList) {
        TaskList = taskList;
    }
}
