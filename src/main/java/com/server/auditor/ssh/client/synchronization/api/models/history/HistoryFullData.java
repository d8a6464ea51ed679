/*
 * Full history record as the server returns it: the command from the base plus server id, resource
 * URI and creation time. The same fields cross process boundaries as a Parcelable, with the
 * constructor reading them in the order writeToParcel writes them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.RestClientUri;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;

@RestClientUri(uri = "/api/v2/terminal/history/")
public class HistoryFullData extends HistoryWithoutForeign implements Parcelable {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;

    /**
     * Leaves the strings null and the id 0.
     */
    public HistoryFullData() { }

    /**
     * Order is command, id, resource URI, creation time; reordering here without the same change
     * in writeToParcel would assign values to the wrong fields.
     */
    public HistoryFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mCreatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the command first through the base so the fields added here always follow it.
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mCreatedAt);
    }

    /**
     * This creator unparcels HistoryFullData through the constructor that reads what
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<HistoryFullData> CREATOR = new Parcelable.Creator<HistoryFullData>() {
        @Override
        public HistoryFullData createFromParcel(Parcel source) {
            return new HistoryFullData(source);
        }

        @Override
        public HistoryFullData[] newArray(int size) {
            return new HistoryFullData[size];
        }
    };

    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Returns the resource_uri value.
     */
    public String getRecourseUri() {
        return mResourceUri;
    }

    public int getId() {
        return mId;
    }
}
