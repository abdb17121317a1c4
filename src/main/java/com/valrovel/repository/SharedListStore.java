/*
 * Declares persistence for SharedList records: adding, updating and deleting one list or all
 * lists, lookups by id, GUID or ownership, counts, and progress sums and averages. The boxed
 * Boolean parameters accept null, while findByOwnership, sumProgress and averageProgress take a
 * primitive boolean.
 */
package com.valrovel.repository;

import com.valrovel.model.SharedList;

import java.util.List;

public interface SharedListStore {
    void add(SharedList list);

    void update(SharedList list);

    void delete(SharedList list);

    void deleteAll();

    SharedList findById(int id);

    SharedList findByGuid(String guid);

    SharedList findByGuidAndOwner(String guid, Boolean isOwner);

    SharedList findLatest();

    SharedList getInbox();

    List<SharedList> findAll();

    List<SharedList> findUnsynchronized();

    List<SharedList> findByOwnership(boolean isOwner);

    int countAll();

    int countByOwner(Boolean isOwner);

    int countUnsynchronized();

    int countPersonal();

    double sumProgress(boolean isOwner);

    double averageProgress(boolean isOwner);
}
