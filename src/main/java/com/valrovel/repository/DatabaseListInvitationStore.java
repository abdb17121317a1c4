/*
 * Stores and queries ListInvitation rows through the DAO of an injected DatabaseHelper, building
 * each filter with ORMLite query and delete builders. Every method catches SQLException, prints
 * its stack trace and falls back to a default: null for a row or a list, 0 for a count, and
 * nothing for a write. The accepted, unresponded and count queries skip rows flagged IsDeleted,
 * while deleteByListId removes rows outright whatever that flag holds. Email arguments are
 * lowercased before they are compared.
 */
package com.valrovel.repository;

import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.ListInvitation;
import com.google.inject.Inject;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DatabaseListInvitationStore implements ListInvitationStore {
    /**
     * Filled by Guice field injection, so it is null until the injector has built this object;
     * every method reaches the database through it.
     */
    @Inject
    private DatabaseHelper helper;

    public DatabaseHelper getHelper() {
        return helper;
    }

    @Override
    public void add(ListInvitation invitation) {
        try {
            // If create throws, the invitation is not stored and the caller gets no signal beyond
            // the printed trace.
            getHelper().getListInvitationDao().create(invitation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(ListInvitation invitation) {
        try {
            getHelper().getListInvitationDao().update(invitation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByListId(int listId) {
        try {
            // Deletes every invitation row whose SharedListId equals listId, rows already flagged
            // IsDeleted included; this is a physical delete, not a flag change.
            DeleteBuilder<ListInvitation, Integer> deleteBuilder = getHelper().getListInvitationDao().deleteBuilder();
            deleteBuilder.where().eq("SharedListId", listId);
            getHelper().getListInvitationDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ListInvitation findById(int id) {
        try {
            // queryForId returns null when no row has this id, and the catch also returns null, so
            // null covers both cases.
            return getHelper().getListInvitationDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ListInvitation findAcceptedByEmail(String email) {
        try {
            QueryBuilder<ListInvitation, Integer> queryBuilder = getHelper().getListInvitationDao().queryBuilder();
            queryBuilder.where().eq("Email", email.toLowerCase()).and().eq("IsDeleted", false).and().eq("IsResponded", true).and().eq("IsAccepted", true);
            PreparedQuery<ListInvitation> preparedQuery = queryBuilder.prepare();
            // queryForFirst yields the first matching row or null if none; no order is set, so
            // which of several matches comes back is not fixed.
            return getHelper().getListInvitationDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ListInvitation findByGuid(String guid) {
        try {
            QueryBuilder<ListInvitation, Integer> queryBuilder = getHelper().getListInvitationDao().queryBuilder();
            // No IsDeleted filter here, so a soft-deleted invitation is still found by its GUID.
            queryBuilder.where().eq("ListInvitationGuid", guid);
            PreparedQuery<ListInvitation> preparedQuery = queryBuilder.prepare();
            return getHelper().getListInvitationDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<ListInvitation> findUnrespondedByListId(int listId) {
        // Stays null if the query throws, so a failure gives null rather than an empty list.
        List<ListInvitation> invitations = null;
        try {
            QueryBuilder<ListInvitation, Integer> queryBuilder = getHelper().getListInvitationDao().queryBuilder();
            queryBuilder.where().eq("SharedListId", listId).and().eq("IsDeleted", false).and().eq("IsResponded", false);
            PreparedQuery<ListInvitation> preparedQuery = queryBuilder.prepare();
            invitations = getHelper().getListInvitationDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return invitations;
    }

    @Override
    public List<ListInvitation> findUnsynchronized() {
        List<ListInvitation> invitations = null;
        try {
            QueryBuilder<ListInvitation, Integer> queryBuilder = getHelper().getListInvitationDao().queryBuilder();
            queryBuilder.where().eq("IsSynchronize", false);
            // Ascending order on IsDeleted returns rows with false ahead of rows with true.
            PreparedQuery<ListInvitation> preparedQuery = queryBuilder.orderBy("IsDeleted", true).prepare();
            invitations = getHelper().getListInvitationDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return invitations;
    }

    @Override
    public int countPendingByListId(int listId) {
        int count = 0;
        try {
            QueryBuilder<ListInvitation, Integer> queryBuilder = getHelper().getListInvitationDao().queryBuilder();
            // setCountOf(true) turns the select into a COUNT(*), which countOf needs; pending
            // means not deleted, not accepted and not yet responded.
            queryBuilder.setCountOf(true).where().eq("SharedListId", listId).and().eq("IsDeleted", false).and().eq("IsAccepted", false).and().eq("IsResponded", false);
            PreparedQuery<ListInvitation> preparedQuery = queryBuilder.prepare();
            // The long count from the database is narrowed to int.
            count = (int) getHelper().getListInvitationDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public int countByListAndEmail(int listId, String email) {
        int count = 0;
        try {
            QueryBuilder<ListInvitation, Integer> queryBuilder = getHelper().getListInvitationDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("SharedListId", listId).and().eq("Email", email.toLowerCase()).and().eq("IsDeleted", false).and().eq("IsResponded", false);
            PreparedQuery<ListInvitation> preparedQuery = queryBuilder.prepare();
            count = (int) getHelper().getListInvitationDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
