package com.valrovel.items;

/**
 * One row of a task list. The bean names carry the task fields as ModelMapper fills them:
 * priority is the task id (0 for a header or placeholder row), name the title, description the list
 * name, selected whether it has subtasks, rank the subtask count, expanded completed, visible
 * collapsed, enabled from a shared list, level the indent, pinned/order/code/timestamp the due date
 * (set, day offset, label, millis), checked/offset/path the alert (set, day offset, label), archived a
 * note, deleted a repeat, starred a location, favorite a link, readOnly a date header row, locked the
 * drag placeholder. setPriority(double) keeps the list position and setDepth(double) the date list
 * position apart from the id; setDepth(int) keeps the parent task id.
 */
public class TreeNode {

    private int priority;
    private String name;
    private String description;
    private boolean selected;
    private int rank;
    private boolean expanded;
    private boolean visible;
    private boolean enabled;
    private int level;
    private double position;
    private double longitude;
    private int parentId;
    private boolean pinned;
    private int order;
    private String code;
    private Long timestamp;
    private boolean checked;
    private int offset;
    private String path;
    private boolean archived;
    private boolean deleted;
    private boolean starred;
    private boolean favorite;
    private boolean readOnly;
    private boolean locked;

    public void setPriority(double position) {
        this.position = position;
    }

    public void setDepth(double longitude) {
        this.longitude = longitude;
    }

    public void setDepth(int parentId) {
        this.parentId = parentId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
