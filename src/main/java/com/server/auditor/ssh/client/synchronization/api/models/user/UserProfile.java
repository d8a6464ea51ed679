/*
 * Receives the account profile from the server through Gson. It parcels its two flags as ints, pro
 * mode first, and reads them back in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account profile: whether the server grants pro mode and whether the email is verified.
 */
public class UserProfile implements Parcelable {

    @Expose
    @SerializedName("pro_mode")
    private boolean mProMode;

    @Expose
    @SerializedName("email_verified")
    private boolean mEmailVerified;

    /**
     * For Gson; a flag absent from the JSON stays false.
     */
    public UserProfile() {
    }

    public UserProfile(Parcel in) {
        // Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes.
        mProMode = in.readInt() != 0;
        mEmailVerified = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0 ints; e.g. pro mode on with an unverified email writes 1, then
        // 0.
        dest.writeInt(mProMode ? 1 : 0);
        dest.writeInt(mEmailVerified ? 1 : 0);
    }

    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public boolean isProMode() {
        return mProMode;
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }
}
