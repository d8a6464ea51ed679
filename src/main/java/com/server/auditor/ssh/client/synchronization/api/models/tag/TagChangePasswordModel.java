/*
 * Tag payload that adds its server id and resource URI, both serialized by Gson as id and
 * resource_uri. Two constructors derive the URI from the id, one from a raw title and time and one
 * from a database row. The Parcel constructor restores the stored URI and id after Tag's fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagChangePasswordModel extends Tag {

    @Expose
    @SerializedName("id")
    private int mIdOnServer;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    private static final String URI_RESOURCE  = "/api/v2/terminal/tag/";

    public TagChangePasswordModel() {
    }

    /**
     * Builds the URI by joining strings; an id of 7 gives /api/v2/terminal/tag/7/.
     */
    public TagChangePasswordModel(String title, int idOnServer, String updatedAt) {
        super(title, updatedAt);
        mIdOnServer = idOnServer;
        mResourceUri = URI_RESOURCE + Integer.toString(mIdOnServer) + "/";
    }

    public TagChangePasswordModel(TagDBModel tag, int idOnServer) {
        super(tag);
        mIdOnServer = idOnServer;
        mResourceUri = URI_RESOURCE + Integer.toString(mIdOnServer) + "/";
    }

    /**
     * Reads the URI and then the id, mirroring writeToParcel. The URI is taken as stored and is
     * not recomputed from the id.
     */
    public TagChangePasswordModel(Parcel in) {
        super(in);
        mResourceUri = in.readString();
        mIdOnServer = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mResourceUri);
        dest.writeInt(mIdOnServer);
    }

    public static final Parcelable.Creator<TagChangePasswordModel> CREATOR = new TagChangePasswordModelCreator();
}
