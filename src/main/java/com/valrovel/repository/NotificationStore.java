/*
 * Declares add, update, lookups by id or GUID, active and not-deleted counts, and three list
 * queries for Notification records.
 */
package com.valrovel.repository;

import com.valrovel.model.Notification;

import java.util.List;

public interface NotificationStore {
    void add(Notification notification);

    void update(Notification notification);

    Notification findById(int id);

    Notification findByGuid(String guid);

    int countActive();

    int countNotDeleted();

    List<Notification> findVisibleNonInvitation();

    List<Notification> findNotDeleted();

    List<Notification> findUnsynchronized();
}
