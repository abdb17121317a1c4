/*
 * Declares the operations on ListMember records: add, update, bulk delete by list, lookups by id
 * or GUID, member lists with an optional ownership filter, unsynchronized rows, counts and a
 * membership test.
 */
package com.valrovel.repository;

import com.valrovel.model.ListMember;

import java.util.List;

public interface ListMemberStore {
    void add(ListMember member);

    void update(ListMember member);

    void deleteByListId(int listId);

    ListMember findById(int id);

    ListMember findByGuid(String guid);

    List<ListMember> findByListAndOwner(int listId, Boolean isOwner);

    List<ListMember> findUnsynchronized();

    int countNonOwnerMembers(int listId);

    boolean isMemberOfList(int listId, String userGuid);

    int countByListAndEmail(int listId, String email);
}
