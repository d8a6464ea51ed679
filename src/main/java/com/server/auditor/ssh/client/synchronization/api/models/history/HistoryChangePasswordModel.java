/*
 * History entry with its server id and the matching resource URI, built from a command and id, and
 * parcelable in the order command, URI, id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryChangePasswordModel extends HistoryWithoutForeign {

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * Leaves command and URI null and the id 0.
     */
    public HistoryChangePasswordModel() {
    }

    /**
     * Reads the command first through the base, then the URI and id, matching writeToParcel; both
     * must change together.
     */
    public HistoryChangePasswordModel(Parcel in) {
        super(in);
        mResourceUri = in.readString();
        mIdOnServer = in.readLong();
    }

    public HistoryChangePasswordModel(String command, long idOnServer) {
        super(command);
        // For idOnServer 42 this gives /api/v2/terminal/history/42/.
        mResourceUri = String.format("%s%s/", "/api/v2/terminal/history/", idOnServer);
        mIdOnServer = idOnServer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base writes the command before the two fields added here.
        super.writeToParcel(dest, flags);
        dest.writeString(mResourceUri);
        dest.writeLong(mIdOnServer);
    }

    public static final Parcelable.Creator<HistoryChangePasswordModel> CREATOR = new Parcelable.Creator<HistoryChangePasswordModel>() {
        @Override
        public HistoryChangePasswordModel createFromParcel(Parcel source) {
            return new HistoryChangePasswordModel(source);
        }

        @Override
        public HistoryChangePasswordModel[] newArray(int size) {
            return new HistoryChangePasswordModel[size];
        }
    };
}
