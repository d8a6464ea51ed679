/*
 * Maps a tag between a database row and a Parcel, on top of the sync state from SyncableModel.
 * Only the title goes into the row; the selected flag travels in the Parcel only. compareTo orders
 * tags by title, ignoring case. equals and hashCode both use the local id and the title, so they
 * agree when tags are kept in hashed collections.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.server.auditor.ssh.client.database.Column;

/**
 * A tag title. Tags sort by title; two tags are equal when they are the same row with the same
 * title. The selected flag is for lists only and is not stored.
 */
public class TagDBModel extends SyncableModel implements Comparable<TagDBModel> {

    private String mTitle;
    /**
     * Kept through a Parcel round trip, so a restored list keeps its selection.
     */
    private boolean mSelected;

    /**
     * A new local tag with no row yet, marked as changed.
     */
    public TagDBModel(String title) {
        mTitle = title;
    }

    public TagDBModel(String title, String updatedAt, long idOnServer, int status) {
        super(idOnServer, null, status);
        mTitle = title;
        mUpdatedAt = updatedAt;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        mTitle = cursor.getString(cursor.getColumnIndex(Column.TITLE));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put(Column.TITLE, mTitle);
        return contentValues;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public int compareTo(TagDBModel another) {
        // A null title sorts as empty, so it comes before all others. Example: null, Prod and dev
        // sort as null, dev, Prod.
        String title = mTitle == null ? "" : mTitle;
        String anotherTitle = another.mTitle == null ? "" : another.mTitle;
        return title.compareToIgnoreCase(anotherTitle);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so a subclass instance never equals a TagDBModel.
        if (o == null || getClass() != o.getClass()) return false;
        TagDBModel that = (TagDBModel) o;
        // Two unsaved tags with the same title are equal, since both local ids are -1.
        return mId == that.mId && Objects.equal(mTitle, that.mTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mId, mTitle);
    }

    @Override
    public String toString() {
        return mTitle;
    }

    public TagDBModel(Parcel in) {
        super(in);
        // Reads title then selected flag, in the order writeToParcel writes them.
        mTitle = in.readString();
        mSelected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
        dest.writeInt(mSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<TagDBModel> CREATOR = new Parcelable.Creator<TagDBModel>() {
        @Override
        public TagDBModel createFromParcel(Parcel source) {
            return new TagDBModel(source);
        }

        @Override
        public TagDBModel[] newArray(int size) {
            return new TagDBModel[size];
        }
    };
}
