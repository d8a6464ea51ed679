/*
 * Holds the account credential for sync: the username, the API key and the two salts. Gson fills
 * it from JSON, it is saved to SharedPreferences under the SA_ keys, and it passes between Android
 * components as a Parcelable. The preferences constructor and saveToPreferences use the same four
 * keys. The Parcel constructor reads the fields in the order writeToParcel writes them, so a new
 * field must be added to both sides in the same position.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Credential returned by the login request: the API key and the two salts the sync keys are derived
 * with. The username is not in the response; the caller sets it.
 */
public class ApiKey implements Parcelable {

    @Expose
    @SerializedName("username")
    private String mUsername;

    @Expose
    @SerializedName("key")
    private String mKey;

    @Expose
    @SerializedName("salt")
    private String mSalt;

    @Expose
    @SerializedName("hmac_salt")
    private String mHMacSalt;

    /**
     * Gson uses this constructor and then fills the fields reflectively. Until then, all four
     * fields are null.
     */
    public ApiKey() {
    }

    public ApiKey(String username, String key, String salt, String hMacSalt) {
        mUsername = username;
        mKey = key;
        mSalt = salt;
        mHMacSalt = hMacSalt;
    }

    /**
     * Reads back what saveToPreferences wrote; a value never stored stays empty.
     */
    public ApiKey(SharedPreferences preferences) {
        this(preferences.getString("SA_USERNAME", ""),
                preferences.getString("SA_KEY", ""),
                preferences.getString("SA_SALT", ""),
                preferences.getString("SA_HMAC_SALT", ""));
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them. Changing one order
     * without the other would swap the values silently.
     */
    public ApiKey(Parcel in) {
        mUsername = in.readString();
        mKey = in.readString();
        mSalt = in.readString();
        mHMacSalt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mKey);
        dest.writeString(mSalt);
        dest.writeString(mHMacSalt);
    }

    public static final Parcelable.Creator<ApiKey> CREATOR = new Parcelable.Creator<ApiKey>() {
        @Override
        public ApiKey createFromParcel(Parcel source) {
            return new ApiKey(source);
        }

        @Override
        public ApiKey[] newArray(int size) {
            return new ApiKey[size];
        }
    };

    /**
     * The caller commits or applies the returned editor.
     */
    public SharedPreferences.Editor saveToPreferences(SharedPreferences.Editor editor) {
        // A null field passed to putString removes its key, so the preferences constructor later
        // reads it back as an empty string.
        return editor.putString("SA_USERNAME", mUsername)
                .putString("SA_KEY", mKey)
                .putString("SA_SALT", mSalt)
                .putString("SA_HMAC_SALT", mHMacSalt);
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Base64 salt of the encryption key.
     */
    public String getSalt() {
        return mSalt;
    }

    /**
     * Base64 salt of the HMAC key.
     */
    public String getHMacSalt() {
        return mHMacSalt;
    }

    /**
     * The credential sent as "Authorization: ApiKey username:key".
     */
    @Override
    public String toString() {
        // For example, username "user1" and key "k1" give "user1:k1". A null field appears as the
        // text "null".
        return String.format("%s:%s", mUsername, mKey);
    }
}
