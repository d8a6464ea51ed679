/*
 * Full host record as the server returns it: base host fields plus local and server ids, resource
 * URI, update time, and nested ssh config and group objects. The parcel carries all of these
 * except the local id, and they are read back in write order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class HostFullData extends HostWithoutForeign implements Parcelable {

    /**
     * Filled only from JSON; the parcel code skips it, so after unparcelling it is null.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mRecourseUri;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * A nested object rather than a bare id, read through WithRecourseId.
     */
    @Expose
    @SerializedName("ssh_config")
    private WithRecourseId mSshConfigId;

    @Expose
    @SerializedName("group")
    private WithRecourseId mGroupId;

    public HostFullData() { }

    public HostFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mRecourseUri = in.readString();
        mUpdatedAt = in.readString();
        // readValue needs the WithRecourseId class loader to rebuild the nested objects; the cast
        // matches what writeValue stored.
        mSshConfigId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mGroupId = (WithRecourseId)in.readValue(WithRecourseId.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mRecourseUri);
        dest.writeString(mUpdatedAt);
        // writeValue tags each value with its type and also accepts null, so a host without ssh
        // config or group round-trips as null.
        dest.writeValue(mSshConfigId);
        dest.writeValue(mGroupId);
    }

    public static final Parcelable.Creator<HostFullData> CREATOR = new Parcelable.Creator<HostFullData>() {
        @Override
        public HostFullData createFromParcel(Parcel source) {
            return new HostFullData(source);
        }

        @Override
        public HostFullData[] newArray(int size) {
            return new HostFullData[size];
        }
    };

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getRecourseUri() {
        return mRecourseUri;
    }

    public int getId() {
        return mId;
    }

    public WithRecourseId getSshConfig() {
        return mSshConfigId;
    }

    public WithRecourseId getGroup() {
        return mGroupId;
    }

    public Long getLocalId() {
        return mLocalId;
    }
}
