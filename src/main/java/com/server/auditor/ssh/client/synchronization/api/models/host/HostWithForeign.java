/*
 * Host payload for the sync API that adds two nullable foreign keys, the SSH config id and the
 * group id, to the address, label, OS name and icon fields it inherits. Gson writes the exposed
 * fields under the snake_case keys. The Parcel form appends the two ids after the base fields, so
 * reading must follow the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HostWithForeign extends HostWithoutForeign {

    @SerializedName("ssh_config")
    @Expose
    private Long mSshConfigId;

    @SerializedName("group")
    @Expose
    private Long mGroupId;

    public HostWithForeign() {
    }

    public HostWithForeign(String address, String label, String osName, String icon, Long sshConfigId, Long groupId) {
        super(address, label, osName, icon);
        mGroupId = groupId;
        mSshConfigId = sshConfigId;
    }

    public static final Parcelable.Creator<HostWithForeign> CREATOR = new Parcelable.Creator<HostWithForeign>() {
        @Override
        public HostWithForeign createFromParcel(Parcel in) {
            return new HostWithForeign(in);
        }

        @Override
        public HostWithForeign[] newArray(int size) {
            return new HostWithForeign[size];
        }
    };

    public HostWithForeign(Parcel in) {
        super(in);
        // Read in the order writeToParcel wrote them, config id then group id; readValue brings a
        // null id back as null, which a plain readLong could not do.
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        mGroupId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mSshConfigId);
        dest.writeValue(mGroupId);
    }
}
