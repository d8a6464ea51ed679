/*
 * Base model for server resources that carry an integer id and a resource URI, readable by Gson
 * and passable as a Parcel holding the id followed by the URI.
 */
package com.server.auditor.ssh.client.synchronization.api.submodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WithRecourseId implements Parcelable {
    public static final Parcelable.Creator<WithRecourseId> CREATOR = new Parcelable.Creator<WithRecourseId>() {
        @Override
        public WithRecourseId createFromParcel(Parcel parcel) {
            return new WithRecourseId(parcel);
        }

        @Override
        public WithRecourseId[] newArray(int i) {
            return new WithRecourseId[i];
        }
    };

    /**
     * Protected so subclasses can assign the id directly.
     */
    @Expose
    @SerializedName("id")
    protected int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;


    /**
     * Left empty for Gson, which sets the fields itself.
     */
    public WithRecourseId() {
    }

    public WithRecourseId(int mId, String mResourceUri) {
        this.mId = mId;
        this.mResourceUri = mResourceUri;
    }

    /**
     * Must read in the order writeToParcel writes: the int id first, then the URI string.
     */
    public WithRecourseId(Parcel parcel) {
        mId = parcel.readInt();
        mResourceUri = parcel.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mResourceUri);
    }

    public int getId() {
        return mId;
    }

    public String getResourceUri() {
        return mResourceUri;
    }

}
