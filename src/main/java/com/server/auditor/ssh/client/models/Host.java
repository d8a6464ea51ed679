/*
 * Holds a host's address, alias, ssh config, group, stored OS name and local id, and converts it
 * to and from a database row and a Parcel. createDBModel builds a new row from the current values,
 * while patchHostDBModel overwrites only the editable fields of an existing row. getmOsModelType
 * reads the OS string leniently, so older names still resolve. The Parcel constructor and
 * writeToParcel must stay in step, field for field.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.OsModelType;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.SupportedOS;

/**
 * A host as the screens use it: address, alias, ssh config (with identity) and group. The id is
 * the local row id, 0 for a host that is not stored (SftpFactory.LOCAL_ID, HostPickerHelper).
 */
public class Host extends SshConfigConnection {

    /**
     * Null when the host has no group; patchHostDBModel then clears the row's group id.
     */
    private GroupDBModel mGroup;
    /**
     * Raw name of an OsModelType or SupportedOS constant, or null when it is not known.
     */
    private String mOs;
    /**
     * Returned by both getId and getHostId.
     */
    private long mId = 0L;

    public Host(String host, String alias, SshConfig sshConfig) {
        super(host, alias, sshConfig);
    }

    public Host(String host, String alias, SshConfig sshConfig, GroupDBModel group) {
        this(host, alias, sshConfig);
        mGroup = group;
    }

    public Host(String host, String alias, SshConfig sshConfig, GroupDBModel group, String os, long id) {
        this(host, alias, sshConfig, group);
        mOs = os;
        mId = id;
    }

    public void setSshConfig(SshConfig sshConfig) {
        mSshConfig = sshConfig;
    }

    public GroupDBModel getGroup() {
        return mGroup;
    }

    /**
     * The stored OS name read as a type; an old SupportedOS name gives its type, anything else
     * none.
     */
    public OsModelType getmOsModelType() {
        // A name that matches an OsModelType constant is returned directly, and one that matches
        // only a SupportedOS constant is mapped through getOsModelType; null or any other name
        // gives OsModelType.none.
        if (mOs != null) {
            try {
                return OsModelType.valueOf(mOs);
            } catch (IllegalArgumentException e) {
                try {
                    return SupportedOS.valueOf(mOs).getOsModelType();
                } catch (IllegalArgumentException ignore) {
                    // unknown name
                }
            }
        }
        return OsModelType.none;
    }

    public HostDBModel createDBModel(Long sshConfigId, Long groupId) {
        // The caller supplies the row ids; the OS is stored as the parsed type, so an unknown name
        // is saved as none.
        HostDBModel hostDBModel = new HostDBModel(mAlias, null, mHost);
        hostDBModel.setSshConfigId(sshConfigId);
        hostDBModel.setGroupId(groupId);
        hostDBModel.setmOsModelType(getmOsModelType());
        return hostDBModel;
    }

    /**
     * Copies title, address, group and, when this host knows one, the OS onto the stored row; its
     * ids, config id and sync fields stay.
     */
    public HostDBModel patchHostDBModel(HostDBModel oldHostDBModel) {
        oldHostDBModel.setTitle(mAlias);
        oldHostDBModel.setAddress(mHost);
        oldHostDBModel.setGroupId(mGroup == null ? null : mGroup.getIdInDatabase());
        // A null OS leaves the row's stored OS as it was instead of resetting it to none.
        if (mOs != null) {
            oldHostDBModel.setmOsModelType(getmOsModelType());
        }
        return oldHostDBModel;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(long id) {
        mId = id;
    }

    @Override
    public long getHostId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHost);
        dest.writeString(mAlias);
        // writeValue records each value's type, so readValue can rebuild the config and the group,
        // null included.
        dest.writeValue(mSshConfig);
        dest.writeValue(mGroup);
        dest.writeString(mOs);
        dest.writeLong(mId);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected Host(Parcel in) {
        // Java evaluates arguments from left to right, so the host is read before the alias, in
        // the order they were written.
        super(in.readString(), in.readString(), (SshConfig) in.readValue(SshConfig.class.getClassLoader()));
        mGroup = (GroupDBModel) in.readValue(GroupDBModel.class.getClassLoader());
        mOs = in.readString();
        mId = in.readLong();
    }

    /**
     * Required by Parcelable to rebuild hosts, and arrays of hosts, from a Parcel.
     */
    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel source) {
            return new Host(source);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };
}
