package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Username, plain-text password and optional key used to log in. An id above 0 is the local id of
 * the stored identity; a visible identity is shared, a hidden one belongs to one config.
 */
public class SshIdentity implements Parcelable {

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private SshKeyDBModel mSshKey;
    private long mId = -1L;
    private boolean mVisible;

    public SshIdentity(String username, String password, SshKeyDBModel sshKey, boolean visible) {
        mUsername = username;
        mPassword = password;
        mSshKey = sshKey;
        mVisible = visible;
    }

    public SshIdentity(String title, String username, String password, SshKeyDBModel sshKey, long id, boolean visible) {
        this(username, password, sshKey, visible);
        mTitle = title;
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public SshKeyDBModel getSshKey() {
        return mSshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        mSshKey = sshKey;
    }

    public long getId() {
        return mId;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * The same rule as Authentication: password, key, both or none.
     */
    public Authentication.AuthType getType() {
        return new Authentication(mPassword, mSshKey).getType();
    }

    /**
     * Fills only the fields that are unset here from the given identity.
     */
    public void patchSshIdentity(SshIdentity sshIdentity) {
        if (TextUtils.isEmpty(mUsername)) {
            mUsername = sshIdentity.getUsername();
        }
        if (TextUtils.isEmpty(mPassword)) {
            mPassword = sshIdentity.getPassword();
        }
        if (mSshKey == null) {
            mSshKey = sshIdentity.getSshKey();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeValue(mSshKey);
        dest.writeLong(mId);
        dest.writeInt(mVisible ? 1 : 0);
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected SshIdentity(Parcel in) {
        mTitle = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mSshKey = (SshKeyDBModel) in.readValue(SshKeyDBModel.class.getClassLoader());
        mId = in.readLong();
        mVisible = in.readInt() == 1;
    }

    public static final Parcelable.Creator<SshIdentity> CREATOR = new Parcelable.Creator<SshIdentity>() {
        @Override
        public SshIdentity createFromParcel(Parcel source) {
            return new SshIdentity(source);
        }

        @Override
        public SshIdentity[] newArray(int size) {
            return new SshIdentity[size];
        }
    };
}
