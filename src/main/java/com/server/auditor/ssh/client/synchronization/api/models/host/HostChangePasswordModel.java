/*
 * Host data together with its server id and resource URI, built from the host fields and id, and
 * parcelled as base fields, then URI, then id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HostChangePasswordModel extends HostWithoutForeign {

    /**
     * Prefix for the resource URI; the id and a trailing slash are appended to it.
     */
    private final static String URI_RESOURCE = "/api/v2/terminal/host/";

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * Leaves the URI null and the id 0.
     */
    public HostChangePasswordModel() {}

    /**
     * Reads the URI and id after the base fields, in writeToParcel's order.
     */
    public HostChangePasswordModel(Parcel in) {
        super(in);
        mResourceUri = in.readString();
        mIdOnServer = in.readLong();
    }

    public HostChangePasswordModel(String address, String title, String osModelType, String icon, long idOnServer) {
        super(address, title, osModelType, icon);
        // For idOnServer 42 this yields /api/v2/terminal/host/42/.
        mResourceUri = URI_RESOURCE + Long.toString(idOnServer) + "/";
        mIdOnServer = idOnServer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first so the super call in the parcel constructor reads them
        // back.
        super.writeToParcel(dest, flags);
        dest.writeString(mResourceUri);
        dest.writeLong(mIdOnServer);
    }

    public static final Parcelable.Creator<HostChangePasswordModel> CREATOR = new Parcelable.Creator<HostChangePasswordModel>() {
        @Override
        public HostChangePasswordModel createFromParcel(Parcel source) {
            return new HostChangePasswordModel(source);
        }

        @Override
        public HostChangePasswordModel[] newArray(int size) {
            return new HostChangePasswordModel[size];
        }
    };
}
