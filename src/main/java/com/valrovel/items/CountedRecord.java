package com.valrovel.items;

/**
 * The tutorial cover page: version, count and limit are its three text resource ids, active marks
 * the finishing page.
 */
public class CountedRecord extends BaseRecord {

    private int version;
    private int count;
    private int limit;
    private boolean active;

    public CountedRecord(int version, int count, int limit, boolean active) {
        this.version = version;
        this.count = count;
        this.limit = limit;
        this.active = active;
    }

    public int getVersion() {
        return version;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isActive() {
        return active;
    }
}
