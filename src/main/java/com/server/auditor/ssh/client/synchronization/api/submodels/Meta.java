/*
 * Holds the paging block Gson reads from a list response. It parcels the values as int, string,
 * int, string, int, in the order the Parcel constructor reads them back. It has no getters or
 * setters, so its values leave the object only through parcelling.
 */
package com.server.auditor.ssh.client.synchronization.api.submodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Paging block of a list response: page size, offset, total and the URIs of the neighbour pages.
 */
public class Meta implements Parcelable {

    @Expose
    @SerializedName("limit")
    private int mLimit;

    /**
     * Null when the JSON gives null or omits the key; writeString and readString carry a null
     * through unchanged.
     */
    @Expose
    @SerializedName("next")
    private String mNext;

    @Expose
    @SerializedName("offset")
    private int mOffset;

    @Expose
    @SerializedName("previous")
    private String mPrevious;

    @Expose
    @SerializedName("total_count")
    private int mTotalCount;

    /**
     * For Gson; missing numbers stay 0 and missing URIs stay null.
     */
    public Meta() {
    }

    public Meta(Parcel in) {
        // Ints and strings alternate, so a single read out of order would take a string slot as an
        // int.
        mLimit = in.readInt();
        mNext = in.readString();
        mOffset = in.readInt();
        mPrevious = in.readString();
        mTotalCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLimit);
        dest.writeString(mNext);
        dest.writeInt(mOffset);
        dest.writeString(mPrevious);
        dest.writeInt(mTotalCount);
    }

    public static final Parcelable.Creator<Meta> CREATOR = new Parcelable.Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel source) {
            return new Meta(source);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };
}
