/*
 * Tag record with a server id, resource URI and local id, filled by Gson from JSON. The Parcel
 * form appends the id, the URI and Tag's mUpdatedAt after Tag's own fields. getUpdatedAt converts
 * the stored timestamp into the device's current timezone.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagFullData extends Tag implements Parcelable {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public TagFullData() {
    }

    /**
     * Reads id, URI and updated-at time in the same order writeToParcel writes them after Tag's
     * fields.
     */
    public TagFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourceUri = in.readString();
        mUpdatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourceUri);
        dest.writeString(mUpdatedAt);
    }

    public static final Parcelable.Creator<TagFullData> CREATOR = new TagFullDataCreator();

    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    /**
     * Parses mUpdatedAt as an RFC 3339 string and moves it from the Time object's zone to the
     * device's current zone. It then formats it as year-month-day hours:minutes:seconds. A string
     * that parse3339 cannot read makes this throw.
     */
    public String getUpdatedAt() {
        Time time = new Time("UTC+0:00");
        time.parse3339(mUpdatedAt);
        time.switchTimezone(Time.getCurrentTimezone());
        return time.format("%Y-%m-%d %H:%M:%S");
    }
}
