/*
 * Describes the running device for the sync service and can travel as a Parcelable. The
 * no-argument constructor takes the device token and version name from SAFactory and the OS
 * release from Build.VERSION, so each instance is a snapshot from the moment it was built. A copy
 * made through a Parcel keeps the values it was written with and does not read the device again.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;

/**
 * This device as the sync service knows it: ANDROID_ID, OS release, type and app version.
 */
public class MobileDevice implements Parcelable {

    /**
     * Every instance built by the no-argument constructor reports this type. A Parcel copy carries
     * whatever type was written.
     */
    private static final String sDeviceType = "android";

    @Expose
    @SerializedName("token")
    private String mToken;

    @Expose
    @SerializedName("os_version")
    private String mOsVersion;

    @Expose
    @SerializedName("type")
    private String mType;

    @Expose
    @SerializedName("app_version")
    private String mAppVersion;

    /**
     * Reads the current device; SAFactory must be set up.
     */
    public MobileDevice() {
        mToken = SAFactory.getInstance().getDeviceToken();
        // Build.VERSION.RELEASE is the user-visible Android version string, such as "10", not the
        // numeric API level.
        mOsVersion = Build.VERSION.RELEASE;
        mType = sDeviceType;
        mAppVersion = SAFactory.getInstance().getVersionName();
    }

    /**
     * Reads the token, OS version, type and app version in writeToParcel's order. Swapping any two
     * of them on one side only would mix up the fields.
     */
    public MobileDevice(Parcel in) {
        mToken = in.readString();
        mOsVersion = in.readString();
        mType = in.readString();
        mAppVersion = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mToken);
        dest.writeString(mOsVersion);
        dest.writeString(mType);
        dest.writeString(mAppVersion);
    }

    public static final Parcelable.Creator<MobileDevice> CREATOR = new Parcelable.Creator<MobileDevice>() {
        @Override
        public MobileDevice createFromParcel(Parcel source) {
            return new MobileDevice(source);
        }

        @Override
        public MobileDevice[] newArray(int size) {
            return new MobileDevice[size];
        }
    };

    public String getToken() {
        return mToken;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getType() {
        return mType;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
