/*
 * Adds the linked SSH identity and startup snippet to the shared settings as plain nullable Long
 * ids. It uses the same JSON keys that SshConfigBulk and SshConfigFullData fill with other types.
 * Both ids follow the base fields in the parcel, identity first.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshConfigWithForeign
        extends SshConfigWithoutForeign
        implements Parcelable {

    @Expose
    @SerializedName("ssh_identity")
    private Long mSshIdentityId;

    @Expose
    @SerializedName("startup_snippet")
    private Long mStartupSnippetId;

    public SshConfigWithForeign() {
        super();
    }

    public SshConfigWithForeign(Parcel in) {
        super(in);
        // readValue returns null for a null written by writeValue, so a missing link survives the
        // round trip.
        mSshIdentityId = (Long) in.readValue(Long.class.getClassLoader());
        mStartupSnippetId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Takes primitives, which are boxed into the base class's Integer and Boolean fields, so none
     * of those settings can be null when built here; only the two ids can.
     */
    public SshConfigWithForeign(String colorScheme, int port, int fontSize,
                                boolean strictCheckHostKey, boolean useSshKey,
                                int timeout, boolean isForwardPorts, int keepAlive, String charset,
                                boolean cursorBlink, Long sshIdentityId, Long snippetId) {
        super(colorScheme, port, fontSize, strictCheckHostKey, useSshKey, timeout, isForwardPorts,
                keepAlive, charset, cursorBlink);
        mSshIdentityId = sshIdentityId;
        mStartupSnippetId = snippetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Same order as the parcel constructor: identity, then snippet.
        dest.writeValue(mSshIdentityId);
        dest.writeValue(mStartupSnippetId);
    }

    public Long getSshIdentityId() {
        return mSshIdentityId;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public static final Parcelable.Creator<SshConfigWithForeign> CREATOR = new Parcelable.Creator<SshConfigWithForeign>() {
        @Override
        public SshConfigWithForeign createFromParcel(Parcel in) {
            return new SshConfigWithForeign(in);
        }

        @Override
        public SshConfigWithForeign[] newArray(int size) {
            return new SshConfigWithForeign[size];
        }
    };
}
