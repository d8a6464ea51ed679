/*
 * Key payload that adds the server-side id and its resource URI, which Gson writes as id and
 * resource_uri. It is built from a database row and a server id, or restored from a Parcel that
 * holds the URI and then the id after the four base strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyChangePasswordModel extends SshKey {

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    /**
     * The URI is derived from the server id at construction; an id of 42 yields
     * /api/v2/terminal/ssh_key/42/. The no-argument constructor leaves the id at 0 and the URI
     * null.
     */
    private static final String URI_RESOURCE  = "/api/v2/terminal/ssh_key/";

    public SshKeyChangePasswordModel() {
    }

    public SshKeyChangePasswordModel(SshKeyDBModel sshKey, long idOnServer) {
        super(sshKey);
        mIdOnServer = idOnServer;
        mResourceUri = createResourceUri();
    }

    /**
     * Reads the URI before the id, matching writeToParcel. The URI is restored as stored and is
     * not rebuilt from the id.
     */
    public SshKeyChangePasswordModel(Parcel in) {
        super(in);
        mResourceUri = in.readString();
        mIdOnServer = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mResourceUri);
        dest.writeLong(mIdOnServer);
    }

    public static final Parcelable.Creator<SshKeyChangePasswordModel> CREATOR = new SshKeyChangePasswordModelCreator();

    private String createResourceUri() {
        return String.format(URI_RESOURCE + "%s" + "/", mIdOnServer);
    }
}
