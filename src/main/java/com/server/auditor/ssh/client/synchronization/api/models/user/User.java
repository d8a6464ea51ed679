/*
 * Carries account fields to the server as a JSON body through Gson, and login credentials taken
 * from intent extras through the Bundle constructor. The full constructor sets the registration
 * fields. The Bundle constructor sets only the username, the password, the repeated password and
 * the push token, leaving the platform and purchase fields null. Parcelling writes all nine
 * strings, the push token included, in the order the Parcel constructor reads them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An account as sent to registration, and the credentials of a login. Passwords are SHA-256 hex,
 * never the typed text.
 */
public class User implements Parcelable {

    /**
     * Extras a login intent carries, read by User(Bundle).
     */
    public static final String BUNDLE_USERNAME = "bundle_username";
    /**
     * Key of the password extra; User(Bundle) also copies this value into mPassword2.
     */
    public static final String BUNDLE_PASSWORD = "bundle_password";
    /**
     * Key of the push token extra, the one login value that never reaches the JSON body.
     */
    public static final String BUNDLE_PUSH_TOKEN = "bundle_push_token";

    @Expose
    @SerializedName("username")
    private String mUsername;

    @Expose
    @SerializedName("password")
    private String mPassword;

    /**
     * The repeated password; getPassword2 is the only getter that returns a password.
     */
    @Expose
    @SerializedName("password2")
    private String mPassword2;

    @Expose
    @SerializedName("platform")
    private String mPlatform;

    @Expose
    @SerializedName("purchase_token")
    private String mPurchaseToken;

    @Expose
    @SerializedName("subscription_sku")
    private String mSubscriptionSku;

    @Expose
    @SerializedName("user_id_in_shop")
    private String mUserIdInShop;

    @Expose
    @SerializedName("package_name")
    private String mPackageName;

    /**
     * Only a login carries it, as a header; it is not part of the registration body.
     */
    private transient String mPushToken;

    /**
     * Stores the values as given, with no hashing or checks here; mPushToken stays null.
     */
    public User(String username, String password, String password2, String platform, String purchaseToken,
                String subscriptionSku, String userIdInShop, String packageName) {
        mUsername = username;
        mPassword = password;
        mPassword2 = password2;
        mPlatform = platform;
        mPurchaseToken = purchaseToken;
        mSubscriptionSku = subscriptionSku;
        mUserIdInShop = userIdInShop;
        mPackageName = packageName;
    }

    /**
     * Login credentials from intent extras; the push token may be absent.
     */
    public User(Bundle bundle) {
        // Bundle.getString returns null for a missing key, so a login without a token leaves
        // mPushToken null.
        mUsername = bundle.getString(BUNDLE_USERNAME);
        mPassword = bundle.getString(BUNDLE_PASSWORD);
        // A login copies the password into mPassword2, so getPassword2 returns the password for
        // both login and registration.
        mPassword2 = mPassword;
        mPushToken = bundle.getString(BUNDLE_PUSH_TOKEN);
    }

    public User(Parcel in) {
        mUsername = in.readString();
        mPassword = in.readString();
        mPassword2 = in.readString();
        mPlatform = in.readString();
        mPurchaseToken = in.readString();
        mSubscriptionSku = in.readString();
        mUserIdInShop = in.readString();
        mPackageName = in.readString();
        // The push token is parcelled even though it is transient, since transient only keeps it
        // out of Gson's JSON.
        mPushToken = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads the nine strings back in
        // sequence.
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mPassword2);
        dest.writeString(mPlatform);
        dest.writeString(mPurchaseToken);
        dest.writeString(mSubscriptionSku);
        dest.writeString(mUserIdInShop);
        dest.writeString(mPackageName);
        dest.writeString(mPushToken);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getUsername() {
        return mUsername;
    }

    public String getPassword2() {
        return mPassword2;
    }

    public String getPushToken() {
        return mPushToken;
    }
}
