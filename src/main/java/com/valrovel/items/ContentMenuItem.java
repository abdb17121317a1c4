package com.valrovel.items;

import com.valrovel.enumerator.ContentMenuType;

/**
 * One row of a drawer menu: order is the list id or the DatesListType value, label its
 * name, iconRes the count of open tasks, visible not an inbox, enabled shared, checkable owned.
 */
public class ContentMenuItem {

    private int order;
    private String label;
    private int iconRes;
    private boolean visible;
    private boolean enabled;
    private boolean checkable;
    private ContentMenuType type;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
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

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public ContentMenuType getType() {
        return type;
    }

    public void setType(ContentMenuType type) {
        this.type = type;
    }
}
