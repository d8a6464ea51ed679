/*
 * Group entry sent along with a password change: the label, the server id, and a resource URI
 * built from that id. It is Parcelable through its base class, with the URI and the id written
 * after the label.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GroupChangePasswordModel extends GroupWithoutForeign {

    /**
     * Base path for the resource URI; it needs its trailing slash because the id is appended
     * directly to it.
     */
    private static final String URI_RESOURCE = "/api/v2/terminal/group/";

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;


    public GroupChangePasswordModel(String label, long idOnServer) {
        super(label);
        // Appends the id and a closing slash, so id 15 gives "/api/v2/terminal/group/15/".
        mResourceUri = String.format("%s%s/", URI_RESOURCE, idOnServer);
        mIdOnServer = idOnServer;
    }

    //region Empty constructor for POJO compatibility
    public GroupChangePasswordModel() {
        super();
    }
    //endregion

    //region Implementation of Parcelable interface
    public static final Creator<GroupChangePasswordModel> CREATOR = new Creator<GroupChangePasswordModel>() {
        public GroupChangePasswordModel createFromParcel(Parcel source) {
            return new GroupChangePasswordModel(source);
        }

        public GroupChangePasswordModel[] newArray(int size) {
            return new GroupChangePasswordModel[size];
        }
    };

    /**
     * Reads the label first through the base class, then the URI, then the id, the same order
     * writeToParcel uses.
     */
    public GroupChangePasswordModel(Parcel src) {
        super(src);
        mResourceUri = src.readString();
        mIdOnServer = src.readLong();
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
    //endregion
}
