/*
 * Host entry for a bulk sync payload: base host fields plus group and ssh config references and an
 * update time. The reference constructor checks the local group and ssh config tables through
 * SAFactory, so building one reads the database. Only the base fields go into a parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;

public class HostBulk extends HostWithoutForeign implements Parcelable {

    /**
     * Declared as Object so it can hold either the numeric group id or a group_set path string.
     */
    @Expose
    @SerializedName("group")
    private Object mGroupId;

    @Expose
    @SerializedName("ssh_config")
    private Object mSshConfigId;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public HostBulk() {}

    public HostBulk(String address, String title, String osModelType, String icon,
                    Long sshConfigId, Long groupId, String updatedAt) {
        super(address, title, osModelType, icon);
        mGroupId = groupId;
        mSshConfigId = sshConfigId;
        mUpdatedAt = updatedAt;

        // Not yet known locally: refer to it through the bulk set instead of the plain id
        if (groupId != null && SAFactory.getInstance().getGroupDBAdapter().getItemByRemoteId(groupId) == null) {
            mGroupId = String.format("%s/%s", "group_set", mGroupId);
        }

        if (sshConfigId != null && SAFactory.getInstance().getSshConfigDBAdapter().getItemByRemoteId(sshConfigId) == null) {
            // Same rule for ssh config: an id of 3 that is unknown locally becomes
            // sshconfig_set/3.
            mSshConfigId = String.format("%s/%s", "sshconfig_set", mSshConfigId);
        }
    }

    public HostBulk(String address, String title, String osModelType, String icon, String updatedAt) {
        super(address, title, osModelType, icon);
        this.mGroupId = null;
        this.mSshConfigId = null;
        this.mUpdatedAt = updatedAt;
    }

    /**
     * Reads only the base fields, so group, ssh config and update time stay null.
     */
    public HostBulk(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<HostBulk> CREATOR = new Creator<HostBulk>() {
        @Override
        public HostBulk createFromParcel(Parcel source) {
            return new HostBulk(source);
        }

        @Override
        public HostBulk[] newArray(int size) {
            return new HostBulk[size];
        }
    };
}
