/*
 * Builds the sync payload for SSH settings that may point at an identity and a startup snippet.
 * The constructor copies the shared settings into the base class, then looks each linked id up in
 * the local database through SAFactory. An id with no row for that remote id is replaced by a set
 * path string and flagged. The identity is dropped altogether unless SyncServiceHelper reports
 * identities as synced. The two flags travel with the object through the parcel so the reader
 * knows which type each link holds, and SshConfigBulkLocal and SshConfigBulkRemote add the id key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.SkipGsonField;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class SshConfigBulk extends SshConfigWithoutForeign
        implements Parcelable {

    @SerializedName("updated_at")
    @Expose
    public String mUpdatedAt;

    /**
     * Holds either the Long remote id or a String path, hence Object; Gson serializes whichever
     * runtime type is stored.
     */
    @Expose
    @SerializedName("startup_snippet")
    private Object mSnippetId;

    @Expose
    @SerializedName("ssh_identity")
    @SkipGsonField
    private Object mSshIdentityId;

    /**
     * Transient, so Gson leaves these flags out; they only record, for the parcel, whether the
     * matching link holds a String path.
     */
    private transient boolean mLocalSshIdentityId = false;
    private transient boolean mLocalSnippetId = false;

    public SshConfigBulk(String colorScheme,
                         Integer port,
                         Integer fontSize,
                         Boolean isStrictCheckHostKey,
                         Boolean isUseSshKey,
                         Integer timeout,
                         Boolean isPortForwarding,
                         Integer keepAlivePackages,
                         Boolean isCursorBlink,
                         String charset,
                         Long sshIdentityId,
                         Long snippetId,
                         String updatedAt) {
        super(colorScheme,
                port,
                fontSize,
                isStrictCheckHostKey,
                isUseSshKey,
                timeout,
                isPortForwarding,
                keepAlivePackages,
                charset,
                isCursorBlink);

        mSshIdentityId = sshIdentityId;
        mSnippetId = snippetId;
        mUpdatedAt = updatedAt;

        // no remote item yet: refer to it by its set path instead of the id
        if (sshIdentityId != null && SAFactory.getInstance().getSshIdentityDBAdapter().
                getItemByRemoteId(sshIdentityId) == null) {
            mSshIdentityId = String.format("%s/%s", "sshidentity_set", sshIdentityId);
            mLocalSshIdentityId = true;
        }

        //if identity was not synced - set null
        if (!SyncServiceHelper.isIdentitySynced()){
            // This check runs after the path step, so an unsynced identity ends up null even when
            // it was just turned into a path; the snippet gets no such check.
            mSshIdentityId = null;
        }

        if (snippetId != null && SAFactory.getInstance().getSnippetDBAdapter().
                getItemByRemoteId(snippetId) == null) {
            // Example: snippet id 12 with no local row for that remote id becomes
            // "snippet_set/12".
            mSnippetId = String.format("%s/%s", "snippet_set", snippetId);
            mLocalSnippetId = true;
        }
    }

    public SshConfigBulk(Parcel in){
        super(in);

        boolean[] bools = new boolean[2];
        // Reads the two flags written by writeToParcel right after the base fields, identity flag
        // first and snippet flag second; both sides must keep that order.
        in.readBooleanArray(bools);

        mLocalSshIdentityId = bools[0];
        mLocalSnippetId = bools[1];

        // The flag picks the class loader for the identity value, a String path or a Long id.
        if (mLocalSshIdentityId) {
            mSshIdentityId = in.readValue(String.class.getClassLoader());
        } else {
            mSshIdentityId = in.readValue(Long.class.getClassLoader());
        }

        if (mLocalSnippetId) {
            mSnippetId = in.readValue(String.class.getClassLoader());
        } else {
            mSnippetId = in.readValue(Long.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flags go before the two link values so the parcel constructor can read them first.
        dest.writeBooleanArray(new boolean[]{mLocalSshIdentityId, mLocalSnippetId});

        dest.writeValue(mSshIdentityId);
        dest.writeValue(mSnippetId);
    }

    public static final Parcelable.Creator<SshConfigBulk> CREATOR = new Parcelable.Creator<SshConfigBulk>() {
        @Override
        public SshConfigBulk createFromParcel(Parcel in) {
            return new SshConfigBulk(in);
        }

        @Override
        public SshConfigBulk[] newArray(int size) {
            return new SshConfigBulk[size];
        }
    };
}
