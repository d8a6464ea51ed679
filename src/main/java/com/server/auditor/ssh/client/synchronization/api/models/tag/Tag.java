/*
 * Gives every tag model a label and an update time, filled by Gson, from a TagDBModel, or from a
 * Parcel. It is abstract and leaves describeContents and CREATOR to its subclasses. Its Parcel
 * constructor and writeToParcel handle only the label, so a subclass calls them first and adds its
 * own fields after.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Base of all tag models: the label, encrypted for upload, and the update time. Only the label is
 * parcelled here; a subclass that keeps the update time parcels it itself.
 */
public abstract class Tag implements Parcelable {

    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    @Expose
    @SerializedName("updated_at")
    protected String mUpdatedAt;

    public Tag() {
    }

    public Tag(String title, String updatedAt) {
        mLabel = title;
        mUpdatedAt = updatedAt;
    }

    /**
     * Copies the title and update time; a null tag throws NullPointerException at the first
     * getter.
     */
    public Tag(TagDBModel tag) {
        this(tag.getTitle(), tag.getUpdatedAtTime());
    }

    /**
     * The label is the first value in the parcel, so a subclass reads its own fields after calling
     * this.
     */
    public Tag(Parcel in) {
        mLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
    }

    public String getLabel() {
        return mLabel;
    }
}
