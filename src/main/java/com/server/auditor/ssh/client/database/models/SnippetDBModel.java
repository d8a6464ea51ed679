/*
 * Holds a snippet's title and command expression as a syncable record, and moves them between a
 * database cursor, ContentValues for writes and a Parcel, each time adding the two fields on top
 * of what SyncableModel reads or writes. The public constructors and setters reject null for both
 * fields through Validate, while the cursor and Parcel constructors take whatever values they are
 * given.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.google.common.base.Objects;
import com.server.auditor.ssh.client.interfaces.ContentValuesable;
import com.server.auditor.ssh.client.interfaces.IdsAndStatusHavable;

import org.apache.commons.lang3.Validate;

public class SnippetDBModel extends SyncableModel implements ContentValuesable, IdsAndStatusHavable {

    private String mTitle;
    private String mExpression;

    public SnippetDBModel(String title, String expression) {
        Validate.notNull(title);
        Validate.notNull(expression);
        mTitle = title;
        mExpression = expression;
    }

    public SnippetDBModel(String title, String expression, long idOnServer, int syncStatus, String advancedSyncIds) {
        // The sync values go to SyncableModel in the order server id, sync ids, status, which
        // differs from this parameter list.
        super(idOnServer, advancedSyncIds, syncStatus);
        Validate.notNull(title);
        Validate.notNull(expression);
        mTitle = title;
        mExpression = expression;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        mTitle = cursor.getString(cursor.getColumnIndex("title"));
        mExpression = cursor.getString(cursor.getColumnIndex("expression"));
    }

    @Override
    public ContentValues toContentValues() {
        // Starting from the superclass map puts title and expression into the same ContentValues
        // as the sync columns.
        ContentValues contentValues = super.toContentValues();

        contentValues.put("title", mTitle);
        contentValues.put("expression", mExpression);
        return contentValues;
    }

    @SuppressWarnings("unused")
    public String getTitle() {
        return mTitle;
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        Validate.notNull(title);
        mTitle = title;
    }

    @SuppressWarnings("unused")
    public String getExpression() {
        return mExpression;
    }

    @SuppressWarnings("unused")
    public void setExpression(String expression) {
        Validate.notNull(expression);
        mExpression = expression;
    }

    @SuppressWarnings("unused")
    public SnippetDBModel(Parcel in) {
        // Read order must mirror writeToParcel: superclass fields, then title, then expression;
        // reordering either side shifts every later field.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact runtime class and compares only title and expression, so snippets
        // with different server ids or sync status are still equal; hashCode uses the same two
        // fields to stay consistent.
        if (o == null || getClass() != o.getClass()) return false;
        SnippetDBModel that = (SnippetDBModel) o;
        return Objects.equal(mTitle, that.mTitle) &&
                Objects.equal(mExpression, that.mExpression);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mTitle, mExpression);
    }

}
