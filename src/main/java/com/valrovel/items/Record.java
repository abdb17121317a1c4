package com.valrovel.items;

/**
 * One in-app notification row: key is the notification id, rank its NotificationType value
 * (set through setName(int)), name the date label, description the message, link the sender avatar.
 */
public class Record {

    private Integer key;
    private int rank;
    private String name;
    private String description;
    private String link;
    private boolean active;

    public void setName(int rank) {
        this.rank = rank;
    }

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public int getRank() {
        return rank;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
