/*
 * Gives each table adapter shared list, lookup, write and sync-status operations over the content
 * uri of getTable(). Subclasses name the table and build models from cursor rows. Selections use ?
 * placeholders with values passed as arguments. Each list read runs one cursor loop that skips
 * null models and closes the cursor. For sync, code marks rows by status, collects server ids of
 * deleted rows, updates or inserts by server id, and can mark every row changed and later drop the
 * rows still marked.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.SAContentProvider;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table through the app's content provider. Sync status values: 0 in sync,
 * 1 changed locally (to upload, also "update failed"), 2 deleted locally.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {

    private static final int STATUS_UPDATE_FAILED = 1;
    private static final int STATUS_DELETED = 2;

    protected ContentResolver mContentResolver;

    public DbAdapterAbstract(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    protected abstract String getTable();

    public abstract T createItemFromCursor(Cursor cursor);

    /**
     * Like createItemFromCursor, but the ids of referenced rows are their server ids where they
     * have one.
     */
    public abstract T createItemFromCursorWithExternalReferences(Cursor cursor);

    protected Uri getContentUri() {
        return SAContentProvider.getContentUri(getTable());
    }

    protected Uri getViewContentUri(String viewName) {
        return SAContentProvider.getContentUri(viewName);
    }

    public List<T> getItemList(String selection) {
        // Passes a null argument array, so the selection must carry no ? placeholders.
        return getItemList(selection, null);
    }

    public List<T> getItemList(String selection, String[] selectionArgs) {
        return getItemList(selection, selectionArgs, null);
    }

    /**
     * A null cursor gives an empty list; the cursor is closed before returning.
     */
    protected List<T> getItemList(String selection, String[] selectionArgs, String sortOrder) {
        List<T> result = new ArrayList<>();
        // A null projection asks for every column of the table.
        Cursor cursor = mContentResolver.query(getContentUri(), null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // A subclass may return null for a row it cannot build, and that row is left
                    // out of the list.
                    T item = createItemFromCursor(cursor);
                    if (item != null) {
                        result.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Like getItemList, with the models built by createItemFromCursorWithExternalReferences.
     */
    public List<T> getItemListWithExternalReferences(String selection, String[] selectionArgs) {
        List<T> result = new ArrayList<>();
        // Same loop as getItemList, with no sort order.
        Cursor cursor = mContentResolver.query(getContentUri(), null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    T item = createItemFromCursorWithExternalReferences(cursor);
                    if (item != null) {
                        result.add(item);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    public List<T> getItemListWhichNotDeleted() {
        // Example: rows with statuses 0, 1 and 2 give the first two.
        return getItemList(String.format("%s!=?", Column.STATUS), new String[]{String.valueOf(STATUS_DELETED)});
    }

    /**
     * The first row that matches, or null when none does.
     */
    public T getItem(String selection) {
        List<T> items = getItemList(selection);
        // Builds models for every matching row before keeping one. With no sort order, the first
        // is whichever row the database returns first.
        return items.isEmpty() ? null : items.get(0);
    }

    public T getItemByLocalId(long id) {
        List<T> items = getItemList(String.format("%s=?", Column.ID), new String[]{String.valueOf(id)});
        return items.isEmpty() ? null : items.get(0);
    }

    public T getItemByRemoteId(long idOnServer) {
        // When several rows share the server id, the first one returned is used.
        List<T> items = getItemList(String.format("%s=?", Column.ID_ON_SERVER), new String[]{String.valueOf(idOnServer)});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Returns the local id of the new row, or -1 when the insert failed.
     */
    public long add(T item) {
        Uri uri = mContentResolver.insert(getContentUri(), item.toContentValues());
        // ContentUris.parseId reads the trailing id the provider appends; a uri ending in /42
        // gives 42.
        return uri == null ? -1L : ContentUris.parseId(uri);
    }

    public int editByLocalId(long id, T item) {
        return mContentResolver.update(getContentUri(), item.toContentValues(),
                String.format("%s=?", Column.ID), new String[]{String.valueOf(id)});
    }

    /**
     * Updates the row with this server id, or inserts the item when there is none, so objects
     * made on another device arrive too.
     */
    public int editByRemoteId(long idOnServer, T item) {
        ContentValues values = item.toContentValues();
        // The server id is put into the values so that an inserted row carries it and later calls
        // can find it by that id.
        values.put(Column.ID_ON_SERVER, idOnServer);
        // Example: server id 12 matching one row returns 1. Matching no row inserts a new one and
        // returns 1, or returns 0 if the insert fails.
        int count = mContentResolver.update(getContentUri(), values,
                String.format("%s=?", Column.ID_ON_SERVER), new String[]{String.valueOf(idOnServer)});
        if (count == 0 && mContentResolver.insert(getContentUri(), values) != null) {
            count = 1;
        }
        return count;
    }

    /**
     * A null selection removes every row of the table.
     */
    public int remove(String selection) {
        // Passes no arguments, so the selection must hold its values inline.
        return mContentResolver.delete(getContentUri(), selection, null);
    }

    public int removeItemByLocalId(long id) {
        return mContentResolver.delete(getContentUri(),
                String.format("%s=?", Column.ID), new String[]{String.valueOf(id)});
    }

    public int removeItemByRemoteId(long idOnServer) {
        return mContentResolver.delete(getContentUri(),
                String.format("%s=?", Column.ID_ON_SERVER), new String[]{String.valueOf(idOnServer)});
    }

    public int setStatus(String selection, int status) {
        // A null selection sets the status of every row.
        return mContentResolver.update(getContentUri(), statusValues(status), selection, null);
    }

    public int setStatusByLocalId(long id, int status) {
        return mContentResolver.update(getContentUri(), statusValues(status),
                String.format("%s=?", Column.ID), new String[]{String.valueOf(id)});
    }

    /**
     * Server ids of the rows deleted locally, for the delete set of the next sync.
     */
    public List<Long> getDeletedRemoteId() {
        List<Long> result = new ArrayList<>();
        // The > 0 test leaves out deleted rows whose id_on_server is still -1, meaning they never
        // got a server id.
        Cursor cursor = mContentResolver.query(getContentUri(), new String[]{Column.ID_ON_SERVER},
                String.format("%s=? AND %s>?", Column.STATUS, Column.ID_ON_SERVER),
                new String[]{String.valueOf(STATUS_DELETED), "0"}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Marks every row that is not deleted as changed, so the next sync sends it again.
     */
    public int markTableAsUpdateFailed() {
        // Example: statuses 0, 1 and 2 become 1, 1 and 2. Deleted rows keep 2, so
        // getDeletedRemoteId still finds them.
        return mContentResolver.update(getContentUri(), statusValues(STATUS_UPDATE_FAILED),
                String.format("%s!=?", Column.STATUS), new String[]{String.valueOf(STATUS_DELETED)});
    }

    /**
     * Removes the rows still marked as changed, i.e. the ones the last sync did not take.
     */
    public int removeUpdateFailed() {
        // Only rows at status 1 are removed. Rows set to 0 since the mark, and deleted rows at 2,
        // stay.
        return mContentResolver.delete(getContentUri(),
                String.format("%s=?", Column.STATUS), new String[]{String.valueOf(STATUS_UPDATE_FAILED)});
    }

    private static ContentValues statusValues(int status) {
        ContentValues values = new ContentValues();
        values.put(Column.STATUS, status);
        return values;
    }
}
