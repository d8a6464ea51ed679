/*
 * Carries an SSH identity for a bulk sync request, serialized by Gson through its @Expose fields
 * and passed between Android components as a Parcelable. The constructor resolves the key
 * reference: a remote key id found in the local key table stays a Long, otherwise it becomes a
 * path string and the transient flag records that. writeToParcel and the Parcel constructor use
 * the same order, with the flag first so the reader knows which type of key id follows.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshIdentityBulk extends SshIdentityWithoutForeign implements Parcelable {

    /**
     * Typed Object because it holds either a Long key id or a String path; Gson writes whichever
     * is present under ssh_key.
     */
    @Expose
    @SerializedName("ssh_key")
    private Object mSshKeyId;
    /**
     * transient keeps this flag out of the Gson output, so it travels only through the Parcel,
     * where it tells the reader whether the key id is a String or a Long.
     */
    private transient boolean mLocalSshKey;

    @Expose
    @SerializedName("is_visible")
    public boolean mIsVisible;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public SshIdentityBulk(String username, String title, String password, Long sshKeyId, String updatedAt, boolean isVisible) {
        super(username, title, password);
        mSshKeyId = sshKeyId;
        mLocalSshKey = false;
        mIsVisible = isVisible;
        mUpdatedAt = updatedAt;
        // A null key id skips the lookup, so the field stays null and the flag stays false.
        if (sshKeyId != null) {
            SshKeyDBModel keyDBModel = (SshKeyDBModel) SAFactory.getInstance().getSshKeyDBAdapter().getItemByRemoteId(sshKeyId);
            // No key stored under this remote id: refer to it through the sshkeycrypt_set path
            if (keyDBModel == null) {
                // Example: a key id of 42 with no local key becomes the string sshkeycrypt_set/42.
                mSshKeyId = String.format("%s/%s", "sshkeycrypt_set", mSshKeyId);
                mLocalSshKey = true;
            }
        }
    }

    /**
     * The read order must mirror writeToParcel: the superclass fields first, then the flag array,
     * then the key id, then the visibility flag and the update time.
     */
    public SshIdentityBulk(Parcel in) {
        super(in);
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        mLocalSshKey = bools[0];
        if (mLocalSshKey) {
            mSshKeyId = in.readValue(String.class.getClassLoader());
        } else {
            mSshKeyId = in.readValue(Long.class.getClassLoader());
        }
        mIsVisible = in.readInt() != 0;
        mUpdatedAt = in.readString();
    }

    public static final Creator<SshIdentityBulk> CREATOR = new Creator<SshIdentityBulk>() {
        @Override
        public SshIdentityBulk createFromParcel(Parcel in) {
            return new SshIdentityBulk(in);
        }

        @Override
        public SshIdentityBulk[] newArray(int size) {
            return new SshIdentityBulk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        boolean[] boolsToSend = new boolean[1];
        boolsToSend[0] = mLocalSshKey;
        dest.writeBooleanArray(boolsToSend);
        // writeValue tags the value with its type, so a Long or a String is restored as written;
        // the flag written just before selects the class loader when reading.
        dest.writeValue(mSshKeyId);
        dest.writeInt(mIsVisible ? 1 : 0);
        dest.writeString(mUpdatedAt);
    }
}
