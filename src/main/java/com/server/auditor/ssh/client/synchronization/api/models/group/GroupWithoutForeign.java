/*
 * Abstract base for group models, holding only the label under the "label" key. Each subclass here
 * calls super(src) and super.writeToParcel first, so the label comes first in their parcels;
 * describeContents is left to the subclasses.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;

public abstract class GroupWithoutForeign implements Parcelable {

    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    public GroupWithoutForeign(String label) {
        mLabel = label;
    }

    //region Empty constructor for POJO compatibility
    public GroupWithoutForeign() {
    }
    //endregion

    //region Implementation of Parcelable interface
    public GroupWithoutForeign(Parcel src) {
        // This read must stay first, matching the single write in writeToParcel.
        mLabel = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
    }
    //endregion

    public String getLabel() {
        return mLabel;
    }
}
