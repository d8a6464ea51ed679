/*
 * Abstract base for the identity payloads: it keeps username, label and password, each sent
 * through Gson and marked with CryptField, and writes them to a Parcel in a fixed order. Each
 * subclass here calls super first in both its Parcel constructor and writeToParcel, then adds its
 * own fields after these three.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;

public abstract class SshIdentityWithoutForeign implements Parcelable {

    @Expose
    @SerializedName("username")
    @CryptField
    public String mUsername;

    @Expose
    @SerializedName("label")
    @CryptField
    public String mLabel;

    @Expose
    @SerializedName("password")
    @CryptField
    public String mPassword;

    public SshIdentityWithoutForeign() {}

    /**
     * The title argument is stored as the label and sent under label.
     */
    public SshIdentityWithoutForeign(String username, String title, String password) {
        mUsername = username;
        mLabel = title;
        mPassword = password;
    }

    /**
     * Reads username, label, password in the order writeToParcel writes them; readString returns
     * null where a null was written.
     */
    public SshIdentityWithoutForeign(Parcel in) {
        mUsername = in.readString();
        mLabel = in.readString();
        mPassword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mLabel);
        dest.writeString(mPassword);
    }

    public String getUsername() {
        return mUsername;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPassword() {
        return mPassword;
    }
}
