/*
 * Holds the sync state shared by every synced model and handles the base part of the three ways a
 * model travels: read from a Cursor, written through toContentValues, and sent in a Parcel.
 * Subclasses call the matching super constructor or method first and then add their own columns or
 * Parcel fields, so in the subclasses shown the base fields lead each Parcel. New objects start
 * unstored and changed locally. Constructors for server data take the server id and status as
 * given.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.interfaces.ContentValuesable;
import com.server.auditor.ssh.client.interfaces.IdsAndStatusHavable;

/**
 * Base of every synced row: local id, server id (-1 when the row is not on the server yet), sync
 * status (0 in sync, 1 changed locally, 2 deleted locally) and the server's update time.
 */
public abstract class SyncableModel implements Parcelable, IdsAndStatusHavable, ContentValuesable {

    /**
     * Stays -1 until a row is read through the Cursor constructor or setIdInDatabase is called
     * after an insert.
     */
    protected long mId = -1L;
    protected long mIdOnServer = -1L;
    /**
     * Starts at 1 so a new object counts as changed locally and is picked up for upload.
     */
    protected int mStatus = 1;
    protected String mUpdatedAt;
    // Kept as given; no column stores it.
    protected String mAdvancedSyncIds;

    /**
     * A new local object: no row yet, not on the server, marked as changed locally.
     */
    public SyncableModel() {
    }

    /**
     * The local id stays -1 here; the caller sets it once the row exists.
     */
    public SyncableModel(long idOnServer, String advancedSyncIds, int syncStatus) {
        mIdOnServer = idOnServer;
        mAdvancedSyncIds = advancedSyncIds;
        mStatus = syncStatus;
    }

    /**
     * Reads the local id and the three sync columns of the current row.
     */
    public SyncableModel(Cursor cursor) {
        // The cursor's projection must include these four columns for every subclass that reads
        // through this constructor.
        mId = cursor.getLong(cursor.getColumnIndex(Column.ID));
        mIdOnServer = cursor.getLong(cursor.getColumnIndex(Column.ID_ON_SERVER));
        mStatus = cursor.getInt(cursor.getColumnIndex(Column.STATUS));
        mUpdatedAt = cursor.getString(cursor.getColumnIndex(Column.UPDATED_AT));
    }

    /**
     * Must read in the order writeToParcel writes: local id, server id, status, update time.
     */
    public SyncableModel(Parcel in) {
        mId = in.readLong();
        mIdOnServer = in.readLong();
        mStatus = in.readInt();
        mUpdatedAt = in.readString();
    }

    /**
     * The local id is not put, so the values can be used both to insert a new row and to update
     * the row chosen by the caller's selection.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.ID_ON_SERVER, mIdOnServer);
        contentValues.put(Column.STATUS, mStatus);
        // A null update time is written as SQL NULL.
        contentValues.put(Column.UPDATED_AT, mUpdatedAt);
        return contentValues;
    }

    @Override
    public long getIdInDatabase() {
        return mId;
    }

    @Override
    public void setIdInDatabase(long id) {
        mId = id;
    }

    @Override
    public long getIdOnServer() {
        return mIdOnServer;
    }

    @Override
    public void setIdOnServer(long idOnServer) {
        mIdOnServer = idOnServer;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public String getUpdatedAtTime() {
        return mUpdatedAt;
    }

    @Override
    public void setUpdatedAtTime(String updatedAtTime) {
        mUpdatedAt = updatedAtTime;
    }

    @Override
    public int describeContents() {
        // The Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four fields back in this order.
        dest.writeLong(mId);
        dest.writeLong(mIdOnServer);
        dest.writeInt(mStatus);
        dest.writeString(mUpdatedAt);
    }
}
