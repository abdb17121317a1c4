/*
 * Reads and writes Notification rows through the DAO of an injected DatabaseHelper. Reads filter
 * on the IsDeleted and IsActive flags and the Type column; findVisibleNonInvitation and
 * findNotDeleted return rows newest first by CreationDate. Every method catches SQLException,
 * prints it and returns a default of null, 0 or nothing.
 */
package com.valrovel.repository;

import com.valrovel.enumerator.NotificationType;
import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.Notification;
import com.google.inject.Inject;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DatabaseNotificationStore implements NotificationStore {
    /**
     * Set by Guice field injection; every method reaches the database through it.
     */
    @Inject
    private DatabaseHelper helper;

    public DatabaseHelper getHelper() {
        return helper;
    }

    @Override
    public void add(Notification notification) {
        try {
            getHelper().getNotificationDao().create(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Notification notification) {
        try {
            getHelper().getNotificationDao().update(notification);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Notification findById(int id) {
        try {
            // Returns null both when no row has this id and when the query throws.
            return getHelper().getNotificationDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int countNotDeleted() {
        int count = 0;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            // Counts rows that are not soft-deleted, active or not; countActive adds IsActive =
            // true on top, so its result is never larger than this one.
            queryBuilder.setCountOf(true).where().eq("IsDeleted", false);
            PreparedQuery<Notification> preparedQuery = queryBuilder.prepare();
            count = (int) getHelper().getNotificationDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int countActive() {
        int count = 0;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            // countOf needs the COUNT(*) form that setCountOf(true) produces; the long result is
            // narrowed to int.
            queryBuilder.setCountOf(true).where().eq("IsDeleted", false).and().eq("IsActive", true);
            PreparedQuery<Notification> preparedQuery = queryBuilder.prepare();
            count = (int) getHelper().getNotificationDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Notification findByGuid(String guid) {
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            // No IsDeleted or IsActive filter, so a deleted or inactive notification is still
            // found by its GUID.
            queryBuilder.where().eq("NotificationGuid", guid);
            PreparedQuery<Notification> preparedQuery = queryBuilder.prepare();
            return getHelper().getNotificationDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<Notification> findVisibleNonInvitation() {
        // Stays null if the query throws, so a failure gives null rather than an empty list.
        List<Notification> notifications = null;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            // not() negates only the next clause, so the filter reads NOT (Type = invitation
            // value) AND IsDeleted = false AND IsActive = true; the type is compared by its stored
            // value from getValue().
            queryBuilder.where().not().eq("Type", NotificationType.INVITATION.getValue()).and().eq("IsDeleted", false).and().eq("IsActive", true);
            // orderBy with false sorts CreationDate descending, newest first.
            PreparedQuery<Notification> preparedQuery = queryBuilder.orderBy("CreationDate", false).prepare();
            notifications = getHelper().getNotificationDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    @Override
    public List<Notification> findNotDeleted() {
        List<Notification> notifications = null;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            queryBuilder.where().eq("IsDeleted", false);
            PreparedQuery<Notification> preparedQuery = queryBuilder.orderBy("CreationDate", false).prepare();
            notifications = getHelper().getNotificationDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    @Override
    public List<Notification> findUnsynchronized() {
        List<Notification> notifications = null;
        try {
            QueryBuilder<Notification, Integer> queryBuilder = getHelper().getNotificationDao().queryBuilder();
            // Unlike the other list reads, there is no ordering and no IsDeleted filter, so
            // deleted but unsynchronized notifications are included.
            queryBuilder.where().eq("IsSynchronize", false);
            PreparedQuery<Notification> preparedQuery = queryBuilder.prepare();
            notifications = getHelper().getNotificationDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifications;
    }
}
