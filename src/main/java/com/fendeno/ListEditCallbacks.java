/*
 * Outcomes of the list name dialog: cancel, delete, rename or create.
 */
package com.fendeno;

public interface ListEditCallbacks {

    void onDialogCancelled();

    void onListDeleted(int position);

    void onListRenamed(int position, String listName);

    void onListCreated(String listName);
}
