/*
 * Records local creates, edits and deletes of one syncable model type in its table, and marks each
 * row so a later sync picks it up. Subclasses only supply the table adapter. postItem and putItem
 * mark a row with status 1. deleteItem either marks a row with status 2 or removes it outright,
 * depending on whether the row already has a server id.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Local writes that the next sync sends to the server: new and changed rows get status 1, and a
 * deleted row that is on the server gets status 2 so its server id goes into the delete set. No
 * request is made here.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {

    private static final int STATUS_CHANGED = 1;
    private static final int STATUS_DELETED = 2;

    protected final DbAdapterAbstract<T> mDbAdapter;

    protected ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        mDbAdapter = dbAdapter;
    }

    /**
     * Inserts the item as new, stores the new local id on it and returns that id (below 1 when the
     * insert failed).
     */
    public long postItem(T item) {
        item.setStatus(STATUS_CHANGED);
        // Setting -1 marks the row as not yet on the server, so BulkApiAdapter later sends it
        // through the local creator.
        item.setIdOnServer(-1L);
        long id = mDbAdapter.add(item);
        item.setIdInDatabase(id);
        return id;
    }

    /**
     * Writes the item over the row with its local id; returns the number of rows written.
     */
    public long putItem(T item) {
        item.setStatus(STATUS_CHANGED);
        return mDbAdapter.editByLocalId(item.getIdInDatabase(), item);
    }

    public void deleteItem(T item) {
        // A row never uploaded, with a server id of 0 or below such as the -1 set by postItem, has
        // nothing to delete remotely, so it is dropped locally at once.
        if (item.getIdOnServer() > 0) {
            item.setStatus(STATUS_DELETED);
            mDbAdapter.setStatusByLocalId(item.getIdInDatabase(), STATUS_DELETED);
        } else {
            mDbAdapter.removeItemByLocalId(item.getIdInDatabase());
        }
    }
}
