/*
 * Group carrying its label plus its SSH config and parent group as plain nullable Long ids, keyed
 * for Gson as "ssh_config" and "parent_group". Parcel support writes the two ids after the label.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupWithForeign extends GroupWithoutForeign {

    @Expose
    @SerializedName("ssh_config")
    private Long mSshConfigId;

    @Expose
    @SerializedName("parent_group")
    private Long mParentGroupId;

    /**
     * Either id may be null when the group has no config or no parent.
     */
    public GroupWithForeign(String label, Long sshConfigId, Long groupId) {
        super(label);
        mSshConfigId = sshConfigId;
        mParentGroupId = groupId;
    }

    //region Empty constructor for POJO compatibility
    public GroupWithForeign() {
    }
    //endregion

    //region Implementation of Parcelable interface
    public static final Creator<GroupWithForeign> CREATOR = new Creator<GroupWithForeign>() {
        public GroupWithForeign createFromParcel(Parcel source) {
            return new GroupWithForeign(source);
        }

        public GroupWithForeign[] newArray(int size) {
            return new GroupWithForeign[size];
        }
    };

    /**
     * The readValue and writeValue pair keeps null ids as null, which readLong and writeLong could
     * not.
     */
    public GroupWithForeign(Parcel src) {
        super(src);
        mSshConfigId = (Long) src.readValue(Long.class.getClassLoader());
        mParentGroupId = (Long) src.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here must match the reads in the parcel constructor: config id first, then
        // parent group id.
        dest.writeValue(mSshConfigId);
        dest.writeValue(mParentGroupId);
    }
    //endregion

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public Long getParentGroupId() {
        return mParentGroupId;
    }
}
