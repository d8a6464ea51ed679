/*
 * Gson model for the crypto spec response carrying two Base64 salts. It is tagged with its
 * endpoint path through RestClientUri for the REST client, and is Parcelable so it can move
 * between Android components.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.RestClientUri;

/**
 * A new pair of Base64 salts for the sync keys, handed out by the server on request.
 */
@RestClientUri(uri = "/api/v2/crypto_spec/")
public class CryptoSpec implements Parcelable {

    @Expose
    @SerializedName("salt")
    private String mBase64Salt;

    @Expose
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;

    public CryptoSpec() {
    }

    /**
     * Reads the salt first and then the HMAC salt, the order writeToParcel uses. Either may be
     * null, since Parcel strings allow null.
     */
    public CryptoSpec(Parcel in) {
        mBase64Salt = in.readString();
        mBase64HMacSalt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBase64Salt);
        dest.writeString(mBase64HMacSalt);
    }

    public static final Parcelable.Creator<CryptoSpec> CREATOR = new Parcelable.Creator<CryptoSpec>() {
        @Override
        public CryptoSpec createFromParcel(Parcel source) {
            return new CryptoSpec(source);
        }

        @Override
        public CryptoSpec[] newArray(int size) {
            return new CryptoSpec[size];
        }
    };

    /**
     * Returns the salt exactly as received, still Base64 encoded. Decoding is left to the caller.
     */
    public String getBase64Salt() {
        return mBase64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HMacSalt;
    }
}
