/*
 * Gson model of an error response that holds only the now field, the server time as a string. It
 * is also Parcelable so it can be handed between components.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A rejected bulk request that only carries the server time, to resync the stored sync time.
 */
public class BulkBadRequestWithNow implements Parcelable {

    /**
     * The field is public, so callers read the time directly. It is kept as the raw string and is
     * never parsed here.
     */
    @Expose
    @SerializedName("now")
    public String mNow;

    public BulkBadRequestWithNow() {
    }

    public BulkBadRequestWithNow(Parcel in) {
        // A null time survives the round trip, because Parcel strings may be null.
        mNow = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNow);
    }

    public static final Parcelable.Creator<BulkBadRequestWithNow> CREATOR = new Parcelable.Creator<BulkBadRequestWithNow>() {
        @Override
        public BulkBadRequestWithNow createFromParcel(Parcel source) {
            return new BulkBadRequestWithNow(source);
        }

        @Override
        public BulkBadRequestWithNow[] newArray(int size) {
            return new BulkBadRequestWithNow[size];
        }
    };
}
