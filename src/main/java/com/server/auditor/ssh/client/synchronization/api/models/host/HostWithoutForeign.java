/*
 * Abstract base for host sync payloads holding address, OS name, label and icon as strings.
 * Address and label carry the CryptField marker. Icon has no Expose, so a Gson instance set to
 * exclude fields without Expose skips it. Subclasses call the Parcel constructor and writeToParcel
 * first and then handle their own fields after these four.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;

public abstract class HostWithoutForeign implements Parcelable {

    @SerializedName("address")
    @CryptField
    @Expose
    public String mAddress;

    @SerializedName("os_name")
    @Expose
    public String mOsName;

    @SerializedName("label")
    @CryptField
    @Expose
    public String mLabel;


    @SerializedName("icon")
    public String mIcon;

    public HostWithoutForeign() {
    }

    public HostWithoutForeign(String address, String label, String osName, String icon) {
        mAddress = address;
        mOsName = osName;
        mLabel = label;
        mIcon = icon;
    }

    public HostWithoutForeign(Parcel in) {
        // Order must match writeToParcel: address, OS name, label, icon; the four-argument
        // constructor takes label before OS name, so argument order differs from this order.
        mAddress = in.readString();
        mOsName = in.readString();
        mLabel = in.readString();
        mIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mOsName);
        dest.writeString(mLabel);
        dest.writeString(mIcon);
    }

    public String getAddress() {
        return mAddress;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getOsName() {
        return mOsName;
    }

    public String getIcon() {
        return mIcon;
    }
}
