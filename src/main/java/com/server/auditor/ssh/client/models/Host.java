package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.OsModelType;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory.SupportedOS;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.SshUtils;

import java.net.URI;

/**
 * A host as the screens use it: address, alias, ssh config (with identity) and group. The id is
 * the local row id, 0 for a host that is not stored (SftpFactory.LOCAL_ID, HostPickerHelper).
 */
public class Host implements SshConnection {

    private String mHost;
    private String mAlias;
    private SshConfig mSshConfig;
    private GroupDBModel mGroup;
    private String mOs;
    private long mId = 0L;

    public Host(String host, String alias, SshConfig sshConfig) {
        mHost = host;
        mAlias = alias;
        mSshConfig = sshConfig;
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

    @Override
    public SshConfig getSshConfig() {
        return mSshConfig;
    }

    public void setSshConfig(SshConfig sshConfig) {
        mSshConfig = sshConfig;
    }

    public GroupDBModel getGroup() {
        return mGroup;
    }

    public SshIdentity getSshIdentity() {
        return mSshConfig == null ? null : mSshConfig.getSshIdentity();
    }

    /**
     * The stored OS name read as a type; an old SupportedOS name gives its type, anything else
     * none.
     */
    public OsModelType getmOsModelType() {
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
    public String getAlias() {
        return mAlias;
    }

    /**
     * The alias, or user@host[:port] when there is none.
     */
    @Override
    public String getHeaderText() {
        if (!TextUtils.isEmpty(mAlias)) {
            return mAlias;
        }
        return CommonUtils.makeSshTitle(mHost, getUser(), getPort());
    }

    @Override
    public String getColorScheme() {
        return mSshConfig == null ? null : mSshConfig.getColorScheme();
    }

    @Override
    public Integer getFontSize() {
        return mSshConfig == null ? null : mSshConfig.getFontSize();
    }

    @Override
    public boolean equals(SshConnection sshConnection) {
        return getHost().equals(sshConnection.getHost()) && getUri().equals(sshConnection.getUri())
                && getAuthentication().equals(sshConnection.getAuthentication());
    }

    @Override
    public URI getUri() {
        return SshUtils.makeSshUri(getUser(), getHost(), getPort());
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public String getUser() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getUsername();
    }

    @Override
    public Integer getPort() {
        return mSshConfig == null ? null : mSshConfig.getPort();
    }

    @Override
    public String getCharset() {
        return mSshConfig == null ? null : mSshConfig.getCharset();
    }

    @Override
    public Authentication getAuthentication() {
        return new Authentication(getPassword(), getSshKey());
    }

    @Override
    public String getPassword() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getPassword();
    }

    @Override
    public void setPassword(String password) {
        getOrCreateSshIdentity().setPassword(password);
    }

    @Override
    public void setSshKey(SshKeyDBModel key) {
        getOrCreateSshIdentity().setSshKey(key);
    }

    @Override
    public SshKeyDBModel getSshKey() {
        SshIdentity sshIdentity = getSshIdentity();
        return sshIdentity == null ? null : sshIdentity.getSshKey();
    }

    /**
     * A host without config or identity gets a hidden identity of its own to hold the value.
     */
    private SshIdentity getOrCreateSshIdentity() {
        if (mSshConfig == null) {
            mSshConfig = new SshConfig();
        }
        if (mSshConfig.getSshIdentity() == null) {
            mSshConfig.setSshIdentity(new SshIdentity(null, null, null, false));
        }
        return mSshConfig.getSshIdentity();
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
        dest.writeValue(mSshConfig);
        dest.writeValue(mGroup);
        dest.writeString(mOs);
        dest.writeLong(mId);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected Host(Parcel in) {
        mHost = in.readString();
        mAlias = in.readString();
        mSshConfig = (SshConfig) in.readValue(SshConfig.class.getClassLoader());
        mGroup = (GroupDBModel) in.readValue(GroupDBModel.class.getClassLoader());
        mOs = in.readString();
        mId = in.readLong();
    }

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
