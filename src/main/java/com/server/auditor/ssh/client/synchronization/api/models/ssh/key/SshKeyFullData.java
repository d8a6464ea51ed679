/*
 * Full key record that combines the four key strings with a server id, resource URI, local id, and
 * created and updated times. Gson fills these from JSON through the names on each annotation. The
 * Parcel form carries id, URI, created and updated times after the base strings. toContentValues
 * maps the record into database column values.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshKeyFullData extends SshKey implements Parcelable {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("resource_uri")
    private String mResourseUri;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public SshKeyFullData() {
    }

    /**
     * Reads id, URI, created time and updated time in the same order writeToParcel writes them
     * after the base strings.
     */
    public SshKeyFullData(Parcel in) {
        super(in);
        mId = in.readInt();
        mResourseUri = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mId);
        dest.writeString(mResourseUri);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
    }

    public static final Creator<SshKeyFullData> CREATOR = new SshKeyFullDataCreator();

    public String getCreatedTime() {
        return mCreatedAt;
    }

    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Maps the fields to the columns title, privateKey, publicKey, passPhrase, datetime and
     * id_on_server. The label becomes title and the updated-at string goes in unchanged. The local
     * id and created time are not included.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("title", mLabel);
        cv.put("privateKey", mPrivateKey);
        cv.put("publicKey", mPublicKey);
        cv.put("passPhrase", mPassphrase);
        cv.put("datetime", getUpdatedAt());
        cv.put("id_on_server", mId);
        return cv;
    }
}
