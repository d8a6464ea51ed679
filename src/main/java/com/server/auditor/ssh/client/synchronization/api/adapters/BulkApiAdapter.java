/*
 * Collects one table's locally changed rows into upload items for a bulk sync. getUpdateModels
 * selects the rows whose status column equals 1, with their references to other rows filled in. It
 * hands each row to one of two injected creators, depending on whether the row already has a
 * server id. The result keeps the query's order.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bulk sync items of one table from its rows that changed locally (status 1). A row not
 * on the server yet goes through the local creator, which sends its local id; a row with a server
 * id goes through the remote creator. References to other rows carry server ids where they exist.
 */
public class BulkApiAdapter<B, D extends SyncableModel> {

    private static final int STATUS_CHANGED = 1;

    private final DbAdapterAbstract<D> mDbAdapter;
    private final BulkItemCreator<B, D> mLocalCreator;
    private final BulkItemCreator<B, D> mRemoteCreator;

    public BulkApiAdapter(DbAdapterAbstract<D> dbAdapter, BulkItemCreator<B, D> localCreator,
                          BulkItemCreator<B, D> remoteCreator) {
        mDbAdapter = dbAdapter;
        mLocalCreator = localCreator;
        mRemoteCreator = remoteCreator;
    }

    public List<B> getUpdateModels() {
        List<B> result = new ArrayList<>();
        // The status value is passed as the bound argument "1" rather than written into the
        // selection. When no rows have changed, the result is an empty list, never null.
        List<D> items = mDbAdapter.getItemListWithExternalReferences(String.format("%s=?", Column.STATUS),
                new String[]{String.valueOf(STATUS_CHANGED)});
        for (D item : items) {
            // A positive server id means the row exists remotely and is sent as an update. Zero or
            // -1 means it is new.
            if (item.getIdOnServer() > 0) {
                result.add(mRemoteCreator.createItem(item));
            } else {
                result.add(mLocalCreator.createItem(item));
            }
        }
        return result;
    }

    /**
     * Turns one database model into its bulk item.
     */
    public interface BulkItemCreator<B, D> {
        B createItem(D item);
    }
}
