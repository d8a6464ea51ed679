/*
 * Maps a link between a tag and a host to and from a database row and a Parcel, adding the two ids
 * to the sync state from SyncableModel. In the row both ids are local ids.
 * getTagHostDBModelWithExternalReferences loads a row and swaps each id for its server id, using
 * the tag and host adapters obtained from SAFactory.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;

/**
 * Link between a tag and a host, both by local id.
 */
public class TagHostDBModel extends SyncableModel {

    /**
     * Holds a local tag row id, or the tag's server id after
     * getTagHostDBModelWithExternalReferences has run.
     */
    private long mTagId;
    private long mHostId;

    public TagHostDBModel(long tagId, long hostId) {
        mTagId = tagId;
        mHostId = hostId;
    }

    /**
     * Built from server data with the given server id, update time and status.
     */
    public TagHostDBModel(long tagId, long hostId, long idOnServer, String updatedAt, int status) {
        super(idOnServer, null, status);
        mTagId = tagId;
        mHostId = hostId;
        mUpdatedAt = updatedAt;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        mTagId = cursor.getLong(cursor.getColumnIndex(Column.TAG_ID));
        mHostId = cursor.getLong(cursor.getColumnIndex(Column.HOST_ID));
    }

    /**
     * Loads the row and, for sending to the server, replaces the local tag and host ids with
     * their server ids where those rows have one.
     */
    public static TagHostDBModel getTagHostDBModelWithExternalReferences(Cursor cursor) {
        TagHostDBModel tagHostDBModel = new TagHostDBModel(cursor);
        TagDBModel tagDBModel = SAFactory.getInstance().getTagDBAdapter().getItemByLocalId(tagHostDBModel.mTagId);
        // Each id is translated on its own. Example: tag 3 with server id 40 and host 8 with
        // server id -1 give tag 40 and host 8.
        if (tagDBModel != null && tagDBModel.mIdOnServer != -1L) {
            tagHostDBModel.mTagId = tagDBModel.mIdOnServer;
        }
        // The host lookup uses mHostId, which the tag step leaves unchanged.
        HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(tagHostDBModel.mHostId);
        if (hostDBModel != null && hostDBModel.mIdOnServer != -1L) {
            tagHostDBModel.mHostId = hostDBModel.mIdOnServer;
        }
        return tagHostDBModel;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put(Column.TAG_ID, mTagId);
        contentValues.put(Column.HOST_ID, mHostId);
        return contentValues;
    }

    public long getTagId() {
        return mTagId;
    }

    public long getHostId() {
        return mHostId;
    }

    public TagHostDBModel(Parcel in) {
        super(in);
        // Reads tag id then host id, after the base fields, in the order writeToParcel writes
        // them.
        mTagId = in.readLong();
        mHostId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mTagId);
        dest.writeLong(mHostId);
    }

    public static final Parcelable.Creator<TagHostDBModel> CREATOR = new Parcelable.Creator<TagHostDBModel>() {
        @Override
        public TagHostDBModel createFromParcel(Parcel source) {
            return new TagHostDBModel(source);
        }

        @Override
        public TagHostDBModel[] newArray(int size) {
            return new TagHostDBModel[size];
        }
    };
}
