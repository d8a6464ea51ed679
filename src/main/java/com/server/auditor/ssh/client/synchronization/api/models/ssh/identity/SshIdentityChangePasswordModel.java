/*
 * Identity payload that adds a server resource URI and the server id to the username, label and
 * password fields. The field constructor builds the URI once from the id, and both extras are
 * parceled after the superclass fields in the order the Parcel constructor reads them. The
 * no-argument constructor leaves both unset.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshIdentityChangePasswordModel extends SshIdentityWithoutForeign {

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    /**
     * Base path ending in a slash; the constructor appends the id and a closing slash.
     */
    private static final String URI_RESOURCE = "/api/v2/terminal/ssh/identity/";

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public SshIdentityChangePasswordModel() {
        super();
    }

    public SshIdentityChangePasswordModel(String username, String title, String password, long idOnServer) {
        super(username, title, password);
        // Example: id 15 gives /api/v2/terminal/ssh/identity/15/.
        mResourceUri = String.format("%s%s/", URI_RESOURCE, idOnServer);
        mIdOnServer = idOnServer;
    }

    public SshIdentityChangePasswordModel(Parcel in) {
        super(in);
        // Order matches writeToParcel: superclass strings, then the URI, then the id.
        mResourceUri = in.readString();
        mIdOnServer = in.readLong();
    }

    public static final Creator<SshIdentityChangePasswordModel> CREATOR = new Creator<SshIdentityChangePasswordModel>() {
        @Override
        public SshIdentityChangePasswordModel createFromParcel(Parcel in) {
            return new SshIdentityChangePasswordModel(in);
        }

        @Override
        public SshIdentityChangePasswordModel[] newArray(int size) {
            return new SshIdentityChangePasswordModel[size];
        }
    };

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
}
