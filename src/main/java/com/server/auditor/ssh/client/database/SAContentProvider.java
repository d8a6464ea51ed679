/*
 * Maps content uris onto the database opened by SQLiteHelper. The first path segment picks the
 * table or view, and an optional second segment adds an id condition ahead of the caller's own
 * selection and arguments. Every operation goes through the one SQLiteHelper made in onCreate, so
 * onCreate must have run first. Insert turns the new row id back into a uri, which the adapters
 * parse to get the local id.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Serves the tables and views of SQLiteHelper to the database adapters. A uri is
 * content://AUTHORITY/name or content://AUTHORITY/name/id, where name is a table or view name.
 */
public class SAContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.server.auditor.ssh.client.database.provider";

    private SQLiteHelper mDbHelper;

    public static Uri getContentUri(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new SQLiteHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.query(getName(uri), projection, withId(uri, selection), withIdArgs(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDbHelper.getWritableDatabase().insert(getName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null uri. Otherwise id 42
        // in hosts gives the hosts uri ending in /42.
        return id == -1 ? null : ContentUris.withAppendedId(getContentUri(getName(uri)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDbHelper.getWritableDatabase().update(getName(uri), values, withId(uri, selection),
                withIdArgs(uri, selectionArgs));
    }

    /**
     * A null selection deletes every row; "1" is passed so SQLite reports how many went.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = withId(uri, selection);
        return mDbHelper.getWritableDatabase().delete(getName(uri), where == null ? "1" : where,
                withIdArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String getName(Uri uri) {
        // Throws when the uri has no path segment, since get(0) then has nothing to return.
        return uri.getPathSegments().get(0);
    }

    private static boolean hasId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1;
    }

    private static String withId(Uri uri, String selection) {
        // For a uri ending in hosts/7 with selection "status!=?", this gives the Column.ID check
        // and the selection joined by AND, each in brackets. concatenateWhere returns the id check
        // alone when the selection is empty or null.
        return hasId(uri) ? DatabaseUtils.concatenateWhere(Column.ID + "=?", selection) : selection;
    }

    private static String[] withIdArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        // The id argument goes first because its placeholder comes first in the clause built by
        // withId. The last segment is read as the id. Example: caller arguments {"2"} for hosts/7
        // become {"7", "2"}.
        String[] idArgs = {uri.getLastPathSegment()};
        return selectionArgs == null ? idArgs : DatabaseUtils.appendSelectionArgs(idArgs, selectionArgs);
    }
}
