/*
 * Holds a user's subscription record as sent by the server, filled by Gson from snake_case keys,
 * and carries it between Android components as a Parcel. The parcel layout is the id as an int,
 * followed by seven strings in field order, ending with the server's current time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSubscrioption implements Parcelable {
    public static final Parcelable.Creator<UserSubscrioption> CREATOR = new Parcelable.Creator<UserSubscrioption>() {
        @Override
        public UserSubscrioption createFromParcel(Parcel parcel) {
            return new UserSubscrioption(parcel);
        }

        @Override
        public UserSubscrioption[] newArray(int i) {
            return new UserSubscrioption[i];
        }
    };

    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;

    @Expose
    @SerializedName("resource_uri")
    private String mResourceUri;

    @Expose
    @SerializedName("subscription_id")
    private String mSubscriptionId;

    @Expose
    @SerializedName("update_at")
    private String mUpdateAt;

    @Expose
    @SerializedName("user_id_in_shop")
    private String mUserIdInShop;

    @Expose
    @SerializedName("valid_until")
    private String mValidUntil;

    /**
     * The server's current time from the response's "now" key, kept as a raw string; nothing here
     * parses it.
     */
    @Expose
    @SerializedName("now")
    private String mServerTime;

    public UserSubscrioption() {
    }

    /**
     * Reads values in the same order writeToParcel writes them; changing either sequence alone
     * shifts every later string into the wrong field.
     */
    public UserSubscrioption(Parcel parcel) {
        mId = parcel.readInt();
        mCreatedAt = parcel.readString();
        mResourceUri = parcel.readString();
        mSubscriptionId = parcel.readString();
        mUpdateAt = parcel.readString();
        mUserIdInShop = parcel.readString();
        mValidUntil = parcel.readString();

        mServerTime = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mCreatedAt);
        parcel.writeString(mResourceUri);
        parcel.writeString(mSubscriptionId);
        parcel.writeString(mUpdateAt);
        parcel.writeString(mUserIdInShop);
        parcel.writeString(mValidUntil);

        parcel.writeString(mServerTime);
    }

    public int getmId() {
        return mId;
    }

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public String getmResourceUri() {
        return mResourceUri;
    }

    public String getmSubscriptionId() {
        return mSubscriptionId;
    }

    public String getmUpdateAt() {
        return mUpdateAt;
    }

    public String getmUserIdInShop() {
        return mUserIdInShop;
    }

    public String getmValidUntil() {
        return mValidUntil;
    }

    public String getmServerTime() {
        return mServerTime;
    }
}
