/*
 * Holds an identity as returned with full server data: resource URI, numeric id, update time, key
 * reference, visibility and local id, filled by Gson through the @Expose names and read through
 * getters. Parceling carries the superclass strings followed by the id, URI, update time and key
 * reference, in one order shared by writeToParcel and the Parcel constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;
import com.server.auditor.ssh.client.utils.log.Logger;

public class SshIdentityFullData extends SshIdentityWithoutForeign implements Parcelable {

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Gson maps the ssh_key value onto a WithRecourseId object rather than a plain number.
     */
    @Expose
    @SerializedName("ssh_key")
    private WithRecourseId mSshKeyId;

    @Expose
    @SerializedName("is_visible")
    private boolean mIsVisible;

    /**
     * Boxed, so a response without local_id leaves it null after parsing.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public SshIdentityFullData() {
        super();
    }

    public SshIdentityFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // readValue returns Object, so the cast depends on writeToParcel having put a
        // WithRecourseId or null at this position.
        mSshKeyId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        Logger.v("fdsafdsa", "fdsafsa");
    }

    public static final Creator<SshIdentityFullData> CREATOR = new Creator<SshIdentityFullData>() {
        @Override
        public SshIdentityFullData createFromParcel(Parcel in) {
            return new SshIdentityFullData(in);
        }

        @Override
        public SshIdentityFullData[] newArray(int size) {
            return new SshIdentityFullData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
        dest.writeValue(mSshKeyId);
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getRecourseUri() {
        return mResourceUri;
    }

    public int getId() {
        return mId;
    }

    public WithRecourseId getSshKeyId() {
        return mSshKeyId;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Null when the parsed data had no local_id.
     */
    public Long getLocalId() {
        return mLocalId;
    }
}
