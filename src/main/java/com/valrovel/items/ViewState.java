/*
 * Plain bean for one row of the member screen. Each field has a getter and a setter that store and
 * return the value unchanged, with no checks or derived values.
 */
package com.valrovel.items;

/**
 * One row of the list members screen: a member (position is its member id, footer the
 * avatar, title the e-mail, subtitle and summary first and last name, pinned the signed-in user, expanded
 * the owner) or an invitation (count is its id).
 */
public class ViewState {

    /**
     * count and position are Integer, so they start as null and can be set back to null. Unboxing
     * a null one into an int throws NullPointerException.
     */
    private Integer count;
    private Integer position;
    /**
     * The text fields start as null and are stored as given, empty strings included.
     */
    private String footer;
    private String label;
    private String title;
    private String subtitle;
    private String summary;
    /**
     * The boolean flags start as false.
     */
    private boolean checked;
    private boolean enabled;
    private boolean expanded;
    private boolean pinned;
    private boolean selected;
    private boolean visible;

    /**
     * To compare ids, use equals: two Integer objects with the same value need not be the same
     * object, so == can fail.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * No field depends on another, so the setters can run in any order.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
