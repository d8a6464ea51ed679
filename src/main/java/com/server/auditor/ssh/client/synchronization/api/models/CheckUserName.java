/*
 * Gson target for the username availability answer, also passable as a Parcelable, with the
 * boolean stored in the Parcel as 1 or 0.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the username check; true means the name is still free.
 */
public class CheckUserName implements Parcelable {

    @Expose
    @SerializedName("result")
    private boolean mResult;

    /**
     * Gson fills mResult. If the JSON lacks the result field, it stays false.
     */
    public CheckUserName() {
    }

    public CheckUserName(Parcel in) {
        // Any nonzero int reads as true, which covers the 1 written by writeToParcel.
        mResult = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResult ? 1 : 0);
    }

    public static final Parcelable.Creator<CheckUserName> CREATOR = new Parcelable.Creator<CheckUserName>() {
        @Override
        public CheckUserName createFromParcel(Parcel source) {
            return new CheckUserName(source);
        }

        @Override
        public CheckUserName[] newArray(int size) {
            return new CheckUserName[size];
        }
    };

    public boolean getResult() {
        return mResult;
    }
}
