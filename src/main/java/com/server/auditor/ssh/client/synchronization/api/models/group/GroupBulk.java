/*
 * Describes one group for a bulk sync request: the label from the base class, the update time, and
 * references to its SSH config and parent group. Each reference is an Object. It stays the plain
 * Long id when a local row matches that remote id, and otherwise becomes a prefixed string.
 * getParentId turns either form back into a number, and the Parcelable methods carry both forms
 * across processes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;

public class GroupBulk extends GroupWithoutForeign implements Parcelable {

    /**
     * Holds a Long, null, or a string such as "sshconfig_set/7", as set by the constructor.
     */
    @Expose
    @SerializedName("ssh_config")
    private Object mSshConfigId;
    /**
     * Holds a Long, null, or a string such as "group_set/42"; read back through getParentId.
     */
    @Expose
    @SerializedName("parent_group")
    private Object mGroupId;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public GroupBulk(String label, Long sshConfigId, Long groupIdOnServer, String updatedAt) {
        super(label);
        mUpdatedAt = updatedAt;
        mSshConfigId = sshConfigId;
        if (groupIdOnServer != null)
            mGroupId = groupIdOnServer;
        else
            mGroupId = null;

        // Looks up the config by its remote id through SAFactory's adapter. When no local row
        // matches, the id is turned into a reference string, so 7 becomes "sshconfig_set/7".
        if (sshConfigId != null) {
            SshConfigDBModel sshDbModel = SAFactory.getInstance().getSshConfigDBAdapter()
                    .getItemByRemoteId(sshConfigId);

            if (sshDbModel == null) {
                mSshConfigId = String.format("%s/%s", "sshconfig_set",
                        mSshConfigId);
            }
        }

        // Applies the same rule to the parent group: with no local row for remote id 42, the value
        // becomes "group_set/42".
        if (groupIdOnServer != null) {
            GroupDBModel groupDBModel = SAFactory.getInstance().getGroupDBAdapter()
                    .getItemByRemoteId(groupIdOnServer);

            if (groupDBModel == null) {
                mGroupId = String.format("%s/%s", "group_set",
                        mGroupId);
            }
        }

    }

    //region Empty constructor for POJO compatibility
    public GroupBulk() {
        super();
    }
    //endregion

    //region Implementation of Parcelable interface
    public static final Creator<GroupBulk> CREATOR = new Creator<GroupBulk>() {
        public GroupBulk createFromParcel(Parcel source) {
            return new GroupBulk(source);
        }

        public GroupBulk[] newArray(int size) {
            return new GroupBulk[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them, after the label read by the base class.
     * readValue restores each reference as whichever Long, String or null was written.
     */
    public GroupBulk(Parcel src) {
        super(src);
        mSshConfigId = src.readValue(GroupBulk.class.getClassLoader());
        mGroupId = src.readValue(GroupBulk.class.getClassLoader());
        mUpdatedAt = src.readString();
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
        dest.writeString(mUpdatedAt);
    }
    //endregion

    public Long getParentId() {
        if (mGroupId == null) {
            return null;
        }
        if (mGroupId instanceof Long) {
            return (Long) mGroupId;
        }
        int index = ((String) mGroupId).lastIndexOf("/");
        return Long.parseLong(((String)mGroupId).substring(index + 1, ((String) mGroupId).length()));
    }
}
