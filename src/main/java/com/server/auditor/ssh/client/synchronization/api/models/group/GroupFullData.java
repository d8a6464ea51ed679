/*
 * Group as received in full from the server: label, numeric id, resource URI, update time, nested
 * references to its SSH config and parent group, and an optional local id. It has no setters and
 * no field-filling constructor, so its values come from Gson deserialization or from a parcel, and
 * the getters expose them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class GroupFullData extends GroupWithoutForeign implements Parcelable {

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
    @SerializedName("ssh_config")
    private WithRecourseId mSshConfigId;

    @Expose
    @SerializedName("parent_group")
    private WithRecourseId mParentGroupId;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;


    //region Empty constructor for POJO compatibility
    public GroupFullData() {
        super();
    }
    //endregion

    //region Implementation of Parcelable interface
    public static final Creator<GroupFullData> CREATOR = new Creator<GroupFullData>() {
        public GroupFullData createFromParcel(Parcel source) {
            return new GroupFullData(source);
        }

        public GroupFullData[] newArray(int size) {
            return new GroupFullData[size];
        }
    };

    /**
     * Reads in writeToParcel's order: label, id, URI, update time, then the two references.
     */
    public GroupFullData(Parcel src) {
        super(src);
        mId = src.readInt();
        mResourceUri = src.readString();
        mUpdatedAt = src.readString();

        // readValue returns whatever writeValue stored, cast here to WithRecourseId; a null that
        // was written comes back as null.
        mSshConfigId = (WithRecourseId) src.readValue(WithRecourseId.class.getClassLoader());
        mParentGroupId = (WithRecourseId) src.readValue(WithRecourseId.class.getClassLoader());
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
        // writeValue accepts only types Parcel knows, so WithRecourseId must be one of them, such
        // as Parcelable or Serializable, or this call throws.
        dest.writeValue(mSshConfigId);
        dest.writeValue(mParentGroupId);
    }
    //endregion

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getRecourseUri() {
        return mResourceUri;
    }

    public int getId() {
        return mId;
    }

    public WithRecourseId getSshConfigId() {
        return mSshConfigId;
    }

    public WithRecourseId getParentGroupId() {
        return mParentGroupId;
    }

    public Long getLocalId() {
        return mLocalId;
    }
}
