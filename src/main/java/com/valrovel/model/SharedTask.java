/*
 * Maps a task that belongs to a shared list, adding to the inherited task columns a
 * self-referencing parent link, its lazily loaded children, the owning SharedList and two
 * personal-value columns.
 */
package com.valrovel.model;

import com.j256.ormlite.dao.BaseForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SharedTask extends  TaskBase {
    /**
     * Stores the parent's TaskId in column ParentId; foreignAutoCreate inserts a parent whose id
     * is still null when this task is created, and foreignAutoRefresh loads the parent on query,
     * up to ORMLite's auto-refresh depth limit.
     */
    @DatabaseField(columnName = "ParentId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SharedTask Parent;

    /**
     * Lazy: holds the SharedTask rows whose ParentId is this task's id and queries them on each
     * iteration.
     */
    @ForeignCollectionField(eager = false)
    private BaseForeignCollection<SharedTask, Integer> Childs;

    @DatabaseField(columnName = "SharedListId", foreign = true, foreignAutoRefresh = true)
    private SharedList SharedList;

    @DatabaseField
    private String PersonalValuesId;

    @DatabaseField
    private Long PersonalValuesModificationDate;

    public String getPersonalValuesId() { return PersonalValuesId; }
    public void setPersonalValuesId(String personalValuesId) {
        PersonalValuesId = personalValuesId;
    }

    public Long getPersonalValuesModificationDate() { return PersonalValuesModificationDate; }
    public void setPersonalValuesModificationDate(Long personalValuesModificationDate) {
        PersonalValuesModificationDate = personalValuesModificationDate;
    }

    public SharedTask getParent() {
        return Parent;
    }

    public void setParent(SharedTask parent) {
        Parent = parent;
    }

    public BaseForeignCollection<SharedTask, Integer> getChilds() {
        return Childs;
    }

    public void setChilds(BaseForeignCollection<SharedTask, Integer> childs) {
        Childs = childs;
    }

    public SharedList getSharedList() { return SharedList; }
    public void setSharedList(SharedList sharedList) {
        SharedList = sharedList;
    }
}
