/*
 * Full rule record with the host as a nested resource reference, created and updated stamps,
 * numeric id, resource URI and an optional local id. It has no setters and only a no-arg and a
 * Parcel constructor, so field values come from Gson or a Parcel. The Parcel form appends host
 * reference, id, URI, created stamp and updated stamp after the base fields, in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class RuleFullData extends RuleWithoutForeign implements Parcelable {

    @SerializedName("host")
    @Expose
    private WithRecourseId mHostId;

    @SerializedName("created_at")
    @Expose
    private String mCreatedAt;

    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;

    @SerializedName("id")
    @Expose
    private int mId;

    @SerializedName("resource_uri")
    @Expose
    private String mResourseUri;

    /**
     * Not part of the Parcel form, so only Gson gives it a value.
     */
    @SerializedName("local_id")
    @Expose
    private Long mLocalId;

    public RuleFullData() {
    }

    public RuleFullData(Parcel in) {
        super(in);
        // readValue needs WithRecourseId's class loader to rebuild the nested host reference;
        // later reads follow writeToParcel's order.
        mHostId = (WithRecourseId) in.readValue(WithRecourseId.class.getClassLoader());
        mId = in.readInt();
        mResourseUri = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
    }

    public static final Parcelable.Creator<RuleFullData> CREATOR = new Parcelable.Creator<RuleFullData>() {
        @Override
        public RuleFullData createFromParcel(Parcel in) {
            return new RuleFullData(in);
        }

        @Override
        public RuleFullData[] newArray(int size) {
            return new RuleFullData[size];
        }
    };

    public WithRecourseId getHostId() {
        return mHostId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getResourseUri() {
        return mResourseUri;
    }

    /**
     * Primitive int, so a missing id in the JSON reads as 0.
     */
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mHostId);
        dest.writeInt(mId);
        dest.writeString(mResourseUri);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
    }
}
