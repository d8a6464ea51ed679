/*
 * Carries the shared SSH settings together with the server id and resource URI of one
 * configuration. The argument constructor derives the URI from the id. The parcel constructor
 * restores both as written, URI first and then id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshConfigChangePasswordModel extends SshConfigWithoutForeign
        implements Parcelable {
    private static final String URI_RESOURCE = "/api/v2/terminal/ssh/config/";

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    /**
     * Leaves the id at 0 and the URI and every base setting null.
     */
    public SshConfigChangePasswordModel() {
        super();
    }

    public SshConfigChangePasswordModel(Parcel in) {
        super(in);
        mResourceUri = in.readString();
        mIdOnServer = in.readLong();
    }

    public SshConfigChangePasswordModel(String colorScheme, Integer port,
                                        Integer fontSize, Boolean isStrictCheckHostKey,
                                        Boolean isUseSshKey, Integer timeout, Boolean isPortForwarding,
                                        Integer keepAlivePackages, String charset, Boolean isCursorBlink, long idOnServer) {
        super(colorScheme, port, fontSize, isStrictCheckHostKey, isUseSshKey, timeout, isPortForwarding,
                keepAlivePackages, charset, isCursorBlink);
        // Example: id 42 gives "/api/v2/terminal/ssh/config/42/"; the trailing slash comes from
        // the format string.
        mResourceUri = String.format("%s%s/", URI_RESOURCE, idOnServer);
        mIdOnServer = idOnServer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // URI then id, the order in which the parcel constructor reads them after the base fields.
        dest.writeString(mResourceUri);
        dest.writeLong(mIdOnServer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SshConfigChangePasswordModel> CREATOR = new Parcelable.Creator<SshConfigChangePasswordModel>() {
        @Override
        public SshConfigChangePasswordModel createFromParcel(Parcel in) {
            return new SshConfigChangePasswordModel(in);
        }

        @Override
        public SshConfigChangePasswordModel[] newArray(int size) {
            return new SshConfigChangePasswordModel[size];
        }
    };
}
