/*
 * Holds one SSH configuration in the shape carrying server id, resource URI, update time and local
 * id, with the identity and startup snippet as nested WithRecourseId objects rather than plain
 * ids. Its parcel form writes the base settings first and then these fields in a fixed order,
 * which the parcel constructor reads back. Access is through getters only.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class SshConfigFullData
        extends SshConfigWithoutForeign
        implements Parcelable {

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("ssh_identity")
    private WithRecourseId mSshIdentityId;

    @Expose
    @SerializedName("startup_snippet")
    private WithRecourseId mStartupSnippetId;

    /**
     * Boxed, so an absent local_id stays null rather than 0.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public SshConfigFullData() {
        super();
    }

    public SshConfigFullData(Parcel in) {
        super(in);
        // super(in) has already consumed the base fields, so reading starts at the id.
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
        // The order read here is id, URI, updatedAt, identity, snippet, local id, matching
        // writeToParcel.
        mSshIdentityId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mStartupSnippetId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        // The cast result may be null, since the value was written with writeValue.
        mLocalId = (Long) in.readValue(Long.class.getClassLoader());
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
        dest.writeString(mUpdatedAt);
        dest.writeValue(mSshIdentityId);
        dest.writeValue(mStartupSnippetId);
        // writeValue keeps a null local id as null.
        dest.writeValue(mLocalId);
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

    public WithRecourseId getSshIdentityId() {
        return mSshIdentityId;
    }

    public WithRecourseId getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public Long getLocalId(){
        return mLocalId;
    }

    public static final Parcelable.Creator<SshConfigFullData> CREATOR = new Parcelable.Creator<SshConfigFullData>() {
        @Override
        public SshConfigFullData createFromParcel(Parcel in) {
            return new SshConfigFullData(in);
        }

        @Override
        public SshConfigFullData[] newArray(int size) {
            return new SshConfigFullData[size];
        }
    };
}
