/*
 * Identity payload that adds a plain Long SSH key id, sent as ssh_key, to the username, label and
 * password fields. Unlike the bulk item, it does no key lookup and stores the id as given. The key
 * id is parceled after the superclass fields and read back in the same place.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshIdentityWithForeign extends SshIdentityWithoutForeign {

    /**
     * May be null; writeValue and readValue carry a null through the Parcel, which writeLong could
     * not.
     */
    @Expose
    @SerializedName("ssh_key")
    private Long mSshKeyId;

    public SshIdentityWithForeign() {}

    public SshIdentityWithForeign(String username, String label, String password, Long sshKeyId) {
        super(username, label, password);
        mSshKeyId = sshKeyId;
    }

    protected SshIdentityWithForeign(Parcel in) {
        super(in);
        // The cast is needed because readValue returns Object; a null written by writeValue reads
        // back as null.
        mSshKeyId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<SshIdentityWithForeign> CREATOR = new Creator<SshIdentityWithForeign>() {
        @Override
        public SshIdentityWithForeign createFromParcel(Parcel in) {
            return new SshIdentityWithForeign(in);
        }

        @Override
        public SshIdentityWithForeign[] newArray(int size) {
            return new SshIdentityWithForeign[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mSshKeyId);
    }

    public Long getSshKeyId() {
        return mSshKeyId;
    }
}
