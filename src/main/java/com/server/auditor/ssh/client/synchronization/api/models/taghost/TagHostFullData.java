/*
 * Receives a tag-to-host link from the server. Gson fills the id, URI, update time, local id and
 * the two nested references, and the getters flatten those references into plain server ids.
 * Parcelling writes the id, URI and time, then the host and the tag through writeValue, and reads
 * them back in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A tag-host link as the server returns it, with host and tag as nested resource references.
 */
public class TagHostFullData implements Parcelable {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("host")
    private WithRecourseId mHost;

    @Expose
    @SerializedName("tag")
    private WithRecourseId mTag;

    /**
     * Not parcelled, so it is null after unparcelling.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    /**
     * For Gson; mHost and mTag stay null if host or tag is missing from the JSON.
     */
    public TagHostFullData() {
    }

    public TagHostFullData(Parcel in) {
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // readValue needs a loader that can find WithRecourseId before the cast; a null written by
        // writeValue reads back as null, which the getters turn into 0.
        mHost = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mTag = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        // writeValue tags each reference with its type so readValue can rebuild it; the host must
        // stay before the tag on both sides.
        dest.writeValue(mHost);
        dest.writeValue(mTag);
    }

    public static final Parcelable.Creator<TagHostFullData> CREATOR = new Parcelable.Creator<TagHostFullData>() {
        @Override
        public TagHostFullData createFromParcel(Parcel source) {
            return new TagHostFullData(source);
        }

        @Override
        public TagHostFullData[] newArray(int size) {
            return new TagHostFullData[size];
        }
    };

    public int getId() {
        return mId;
    }

    /**
     * Server id of the host; 0 when the link names none.
     */
    public int getHostId() {
        return mHost == null ? 0 : mHost.getId();
    }

    /**
     * Server id of the tag; 0 when the link names none.
     */
    public int getTagId() {
        return mTag == null ? 0 : mTag.getId();
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Long getLocalId() {
        return mLocalId;
    }
}
