package com.valrovel.repository;

import com.valrovel.model.DatabaseHelper;
import com.valrovel.model.SharedList;
import com.google.inject.Inject;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * List store backed by ORMLite. The ownership flag of findByOwnership, sumProgress and
 * averageProgress selects shared (true) or personal (false) lists. An SQLException is printed and
 * swallowed: lookups and lists return null, counts and positions return 0, and writes do nothing.
 */
public class DatabaseSharedListStore implements SharedListStore {
    @Inject
    private DatabaseHelper helper;

    public DatabaseHelper getHelper() {
        return helper;
    }

    @Override
    public void add(SharedList list) {
        try {
            getHelper().getSharedListDao().create(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(SharedList list) {
        try {
            getHelper().getSharedListDao().update(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delete(SharedList list) {
        try {
            getHelper().getSharedListDao().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteAll() {
        try {
            getHelper().getSharedListDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SharedList findById(int id) {
        try {
            return getHelper().getSharedListDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public SharedList findByGuid(String guid) {
        return findByGuidAndOwner(guid, null);
    }

    /**
     * A null isOwner matches owned and joined lists alike. Deleted rows are found too.
     */
    @Override
    public SharedList findByGuidAndOwner(String guid, Boolean isOwner) {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            Where<SharedList, Integer> where = queryBuilder.where().eq("SharedListGuid", guid);
            if (isOwner != null) {
                where.and().eq("IsOwner", isOwner);
            }
            return getHelper().getSharedListDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The list new tasks go to: the live inbox, else the first live list by position; null when
     * there is no live list.
     */
    @Override
    public SharedList findLatest() {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.where().eq("IsDeleted", false);
            queryBuilder.orderBy("IsInbox", false);
            queryBuilder.orderBy("Position", true);
            return getHelper().getSharedListDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The inbox, or null when there is none.
     */
    @Override
    public SharedList getInbox() {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.where().eq("IsInbox", true);
            return getHelper().getSharedListDao().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<SharedList> findAll() {
        try {
            return getHelper().getSharedListDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists with changes the server has not received yet, deleted ones included.
     */
    @Override
    public List<SharedList> findUnsynchronized() {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.where().eq("IsSynchronize", false);
            return getHelper().getSharedListDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Live shared (true) or personal (false) lists, by position.
     */
    @Override
    public List<SharedList> findByOwnership(boolean isOwner) {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.where().eq("IsShared", isOwner).and().eq("IsDeleted", false);
            queryBuilder.orderBy("Position", true);
            return getHelper().getSharedListDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every row, deleted ones included.
     */
    @Override
    public int countAll() {
        try {
            return (int) getHelper().getSharedListDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Live shared lists; a non-null isOwner keeps only those the user owns (true) or joined (false).
     */
    @Override
    public int countByOwner(Boolean isOwner) {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            Where<SharedList, Integer> where = queryBuilder.setCountOf(true).where().eq("IsShared", true).and().eq("IsDeleted", false);
            if (isOwner != null) {
                where.and().eq("IsOwner", isOwner);
            }
            return (int) getHelper().getSharedListDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Lists whose changes would be lost if the local data went now: those not synchronized yet.
     */
    @Override
    public int countUnsynchronized() {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("IsSynchronize", false);
            return (int) getHelper().getSharedListDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Live personal lists, the inbox included.
     */
    @Override
    public int countPersonal() {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.setCountOf(true).where().eq("IsShared", false).and().eq("IsDeleted", false);
            return (int) getHelper().getSharedListDao().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The lowest position among the live lists of that kind, 0 when there is none.
     */
    @Override
    public double sumProgress(boolean isOwner) {
        return edgePosition(isOwner, true);
    }

    /**
     * The highest position among the live lists of that kind, 0 when there is none.
     */
    @Override
    public double averageProgress(boolean isOwner) {
        return edgePosition(isOwner, false);
    }

    private double edgePosition(boolean isShared, boolean ascending) {
        try {
            QueryBuilder<SharedList, Integer> queryBuilder = getHelper().getSharedListDao().queryBuilder();
            queryBuilder.where().eq("IsShared", isShared).and().eq("IsDeleted", false);
            queryBuilder.orderBy("Position", ascending);
            PreparedQuery<SharedList> preparedQuery = queryBuilder.prepare();
            SharedList list = getHelper().getSharedListDao().queryForFirst(preparedQuery);
            return list == null ? 0 : list.getPosition();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
