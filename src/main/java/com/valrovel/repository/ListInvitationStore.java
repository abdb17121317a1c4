/*
 * Declares the operations on ListInvitation records: add, update, bulk delete by list, lookups by
 * id, GUID or accepted email, unresponded or unsynchronized lists, and two counts per list.
 */
package com.valrovel.repository;

import com.valrovel.model.ListInvitation;

import java.util.List;

public interface ListInvitationStore {
    void add(ListInvitation invitation);

    void update(ListInvitation invitation);

    void deleteByListId(int listId);

    ListInvitation findById(int id);

    ListInvitation findByGuid(String guid);

    ListInvitation findAcceptedByEmail(String email);

    List<ListInvitation> findUnrespondedByListId(int listId);

    List<ListInvitation> findUnsynchronized();

    int countPendingByListId(int listId);

    int countByListAndEmail(int listId, String email);
}
