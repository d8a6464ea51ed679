/*
 * Maps a user-defined extra key between a database row and a Parcel. It extends SyncableModel for
 * the local id and the Parcel layout. Its Cursor constructor and toContentValues touch only the
 * id, the title and the expression, so the server id, status and update time keep their defaults.
 * The Parcel still carries the base fields first, so a round trip keeps the local id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.Column;

/**
 * A custom key of the extra keyboard: a title and the text it sends. Not synced, so its table has
 * no sync columns and none are read or written.
 */
public class UsersAdditionalKeyDBModel extends SyncableModel {

    private String mTitle;
    private String mExpression;

    public UsersAdditionalKeyDBModel(String title, String expression) {
        mTitle = title;
        mExpression = expression;
    }

    public UsersAdditionalKeyDBModel(Cursor cursor) {
        // super() leaves server id -1 and status 1; only the local id is taken from the row.
        super();
        mId = cursor.getLong(cursor.getColumnIndex(Column.ID));
        mTitle = cursor.getString(cursor.getColumnIndex(Column.TITLE_USERS_KEY));
        mExpression = cursor.getString(cursor.getColumnIndex(Column.EXPRESSION));
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from empty values rather than super's, so no sync columns are written. The local
        // id is also left out, so an update relies on the caller's selection.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Column.TITLE_USERS_KEY, mTitle);
        contentValues.put(Column.EXPRESSION, mExpression);
        return contentValues;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getExpression() {
        return mExpression;
    }

    public UsersAdditionalKeyDBModel(Parcel in) {
        // Base fields come first, matching super.writeToParcel in writeToParcel.
        super(in);
        mTitle = in.readString();
        mExpression = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mTitle);
        dest.writeString(mExpression);
    }

    public static final Parcelable.Creator<UsersAdditionalKeyDBModel> CREATOR = new Parcelable.Creator<UsersAdditionalKeyDBModel>() {
        @Override
        public UsersAdditionalKeyDBModel createFromParcel(Parcel source) {
            return new UsersAdditionalKeyDBModel(source);
        }

        @Override
        public UsersAdditionalKeyDBModel[] newArray(int size) {
            return new UsersAdditionalKeyDBModel[size];
        }
    };
}
