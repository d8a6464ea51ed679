/*
 * Receives a snippet from the server through Gson, which adds the server id, resource URI and
 * local id to the inherited SnippetBulk fields. Getters expose these values. It parcels the
 * SnippetBulk strings, then the id and the URI, in the order its Parcel constructor reads them
 * back.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A snippet as the server returns it: the SnippetBulk fields, encrypted the same way, plus its id,
 * resource URI and the local id it was uploaded with.
 */
public class SnippetFullData extends SnippetBulk implements Parcelable {

    /**
     * Stored as an int, unlike the Long ids of the upload items, so Gson can read it only if the
     * server id fits in 32 bits.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    /**
     * Not parcelled, so it is null after unparcelling.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    /**
     * For Gson, which fills every exposed field, including those inherited from SnippetBulk.
     */
    public SnippetFullData() {
    }

    public SnippetFullData(Parcel in) {
        // The superclass strings come first, and the id and URI follow in write order.
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
    }

    public static final Parcelable.Creator<SnippetFullData> CREATOR = new Parcelable.Creator<SnippetFullData>() {
        @Override
        public SnippetFullData createFromParcel(Parcel source) {
            return new SnippetFullData(source);
        }

        @Override
        public SnippetFullData[] newArray(int size) {
            return new SnippetFullData[size];
        }
    };

    public String getLabel() {
        return mLabel;
    }

    public String getExpression() {
        return mExpression;
    }

    public int getId() {
        return mId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Long getLocalId() {
        // Null when the JSON had no local_id, as well as after unparcelling.
        return mLocalId;
    }
}
