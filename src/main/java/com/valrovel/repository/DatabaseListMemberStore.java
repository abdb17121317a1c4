/*
 * Stores and queries ListMember rows through the DAO of an injected DatabaseHelper, using ORMLite
 * builders for filtered reads, counts and the bulk delete by list. A SQLException is printed and
 * replaced by a default result: null for a row or a list, 0 for a count, false for the membership
 * check, and nothing for a write. Owners and non-owners share one table and are told apart by the
 * IsOwner column, which several queries filter on.
 */
package com.valrovel.repository;

import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.ListMember;
import com.google.inject.Inject;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DatabaseListMemberStore implements ListMemberStore {
    /**
     * Set by Guice field injection; until then getHelper returns null and any call here fails with
     * NullPointerException, which the SQLException handlers do not catch.
     */
    @Inject
    private DatabaseHelper helper;

    public DatabaseHelper getHelper() {
        return helper;
    }

    @Override
    public void add(ListMember member) {
        try {
            getHelper().getListMemberDao().create(member);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(ListMember member) {
        try {
            getHelper().getListMemberDao().update(member);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteByListId(int listId) {
        try {
            DeleteBuilder<ListMember, Integer> deleteBuilder = getHelper().getListMemberDao().deleteBuilder();
            // Removes all member rows of the list, owner rows and soft-deleted rows included,
            // instead of setting IsDeleted.
            deleteBuilder.where().eq("SharedListId", listId);
            getHelper().getListMemberDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ListMember findById(int id) {
        try {
            // Returns null both when no row has this id and when the query throws.
            return getHelper().getListMemberDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ListMember findByGuid(String guid) {
        try {
            QueryBuilder<ListMember, Integer> queryBuilder = getHelper().getListMemberDao().queryBuilder();
            // No IsDeleted filter, so a deleted member is still returned by GUID; queryForFirst
            // gives null when nothing matches.
            queryBuilder.where().eq("ListMemberGuid", guid);
            PreparedQuery<ListMember> preparedQuery = queryBuilder.prepare();
            return getHelper().getListMemberDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<ListMember> findByListAndOwner(int listId, Boolean isOwner) {
        // Stays null if the query throws, so a failure gives null rather than an empty list.
        List<ListMember> members = null;
        try {
            QueryBuilder<ListMember, Integer> queryBuilder = getHelper().getListMemberDao().queryBuilder();
            // A null isOwner drops the ownership filter and returns every non-deleted member of
            // the list; TRUE or FALSE keeps only owners or only non-owners. Each branch builds its
            // own where clause, so the two filters never combine.
            if (isOwner != null) {
                queryBuilder.where().eq("SharedListId", listId).and().eq("IsOwner", isOwner).and().eq("IsDeleted", false);
            } else {
                queryBuilder.where().eq("SharedListId", listId).and().eq("IsDeleted", false);
            }
            PreparedQuery<ListMember> preparedQuery = queryBuilder.prepare();
            members = getHelper().getListMemberDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    @Override
    public List<ListMember> findUnsynchronized() {
        List<ListMember> members = null;
        try {
            QueryBuilder<ListMember, Integer> queryBuilder = getHelper().getListMemberDao().queryBuilder();
            // Returns unsynchronized rows in any state, deleted ones included, in no set order.
            queryBuilder.where().eq("IsSynchronize", false);
            PreparedQuery<ListMember> preparedQuery = queryBuilder.prepare();
            members = getHelper().getListMemberDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    @Override
    public int countNonOwnerMembers(int listId) {
        int count = 0;
        try {
            QueryBuilder<ListMember, Integer> queryBuilder = getHelper().getListMemberDao().queryBuilder();
            // Counts non-deleted members of the list that are not owners; for example, an owner
            // plus three other members, one of them deleted, gives 2.
            queryBuilder.setCountOf(true).where().eq("SharedListId", listId).and().eq("IsOwner", false).and().eq("IsDeleted", false);
            PreparedQuery<ListMember> preparedQuery = queryBuilder.prepare();
            count = (int) getHelper().getListMemberDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public boolean isMemberOfList(int listId, String userGuid) {
        // Stays null if the query throws, so a database error reads as not a member.
        ListMember member = null;
        try {
            QueryBuilder<ListMember, Integer> qb = getHelper().getListMemberDao().queryBuilder();
            // Only a non-owner, non-deleted row counts, so the list's owner gets false here even
            // when an owner row exists for that user.
            qb.where().eq("SharedListId", listId).and().eq("UserGuid", userGuid).and().eq("IsOwner", false).and().eq("IsDeleted", false);
            PreparedQuery<ListMember> pq = qb.prepare();
            member = getHelper().getListMemberDao().queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return member != null;
    }

    @Override
    public int countByListAndEmail(int listId, String email) {
        int count = 0;
        try {
            QueryBuilder<ListMember, Integer> queryBuilder = getHelper().getListMemberDao().queryBuilder();
            // The email is lowercased before matching and must not be null; counts non-owner,
            // non-deleted rows for this list and address, so a result above 0 means the address
            // already belongs to a member of the list.
            queryBuilder.setCountOf(true).where().eq("SharedListId", listId).and().eq("Email", email.toLowerCase()).and().eq("IsOwner", false).and().eq("IsDeleted", false);
            PreparedQuery<ListMember> preparedQuery = queryBuilder.prepare();
            count = (int) getHelper().getListMemberDao().countOf(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
