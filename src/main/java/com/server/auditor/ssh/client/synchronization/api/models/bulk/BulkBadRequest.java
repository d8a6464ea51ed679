/*
 * Gson model for one entry of a bulk upload error response, also Parcelable. The object type names
 * the set, and the local id or the remote id points at the refused item. Both ids are boxed Longs,
 * so an id that is absent stays null instead of becoming 0.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A rejected bulk upload: the set and the local or server id of the object the server refused,
 * with its reason.
 */
public class BulkBadRequest implements Parcelable {

    @Expose
    @SerializedName("object_type")
    private String mObjectType;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("remote_id")
    private Long mRemoteId;

    @Expose
    @SerializedName("error_message")
    private String mErrorMessage;

    public BulkBadRequest() {
    }

    public BulkBadRequest(Parcel in) {
        mObjectType = in.readString();
        // readValue with the Long class loader restores null as null, matching writeValue. Reads
        // and writes must stay in the same order.
        mLocalId = (Long) in.readValue(Long.class.getClassLoader());
        mRemoteId = (Long) in.readValue(Long.class.getClassLoader());
        mErrorMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectType);
        dest.writeValue(mLocalId);
        dest.writeValue(mRemoteId);
        dest.writeString(mErrorMessage);
    }

    public static final Parcelable.Creator<BulkBadRequest> CREATOR = new Parcelable.Creator<BulkBadRequest>() {
        @Override
        public BulkBadRequest createFromParcel(Parcel source) {
            return new BulkBadRequest(source);
        }

        @Override
        public BulkBadRequest[] newArray(int size) {
            return new BulkBadRequest[size];
        }
    };

    /**
     * A set name such as "host_set".
     */
    public String getObjectType() {
        return mObjectType;
    }

    /**
     * Null when the response had no local_id, and unboxing it then throws NullPointerException.
     * The same holds for getRemoteId.
     */
    public Long getLocalId() {
        return mLocalId;
    }

    public Long getRemoteId() {
        return mRemoteId;
    }

    /**
     * The server's text for the refusal, passed on unchanged.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
