/*
 * Holds a snippet's title, script text and database id, built from explicit values, a
 * SnippetDBModel or a parcel. Every public constructor funnels through the private one. The parcel
 * layout is title, script, id, in the order writeToParcel uses.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetItem implements Parcelable {

    private String mTitle;
    private String mScript;
    private long mId;

    private SnippetItem(String script, long id) {
        mScript = script;
        mId = id;
        mTitle = null;
    }

    public SnippetItem(String title, String script, long id) {
        this(script, id);
        mTitle = title;
    }

    public SnippetItem(@NonNull SnippetDBModel snippetDBModel) {
        this(snippetDBModel.getTitle(),
                snippetDBModel.getExpression(),
                snippetDBModel.getIdInDatabase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeString(this.mScript);
        dest.writeLong(this.mId);
    }

    public SnippetItem(Parcel in) {
        this(in.readString(),
                in.readString(),
                in.readLong());
    }

    public static final Parcelable.Creator<SnippetItem> CREATOR = new SnippetItemCreator();

    /**
     * Only an exactly empty title triggers the fallback; a null title is returned as null.
     * Example: title "" with script "ls\npwd" gives "ls". A script of only "\n" splits to no
     * elements, so the empty title is returned.
     */
    public String getTitle() {
        if ("".equals(mTitle)) {
            String[] strings = mScript.split("\n");
            if (strings.length > 0) {
                return strings[0]; // use first line as title
            }
        }
        return mTitle;
    }

    public String getScript() {
        return mScript;
    }

    public long getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setScript(String script) {
        mScript = script;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * The display text is the derived title, so it can be null.
     */
    @Override
    public String toString() {
        return getTitle();
    }
}
