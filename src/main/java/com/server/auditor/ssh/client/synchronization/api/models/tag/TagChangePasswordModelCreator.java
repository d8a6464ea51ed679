/*
 * Parcelable.Creator behind TagChangePasswordModel.CREATOR. It delegates to the Parcel constructor
 * and allocates arrays of the requested size.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

final class TagChangePasswordModelCreator implements Parcelable.Creator<TagChangePasswordModel> {
    @Override
    public TagChangePasswordModel createFromParcel(Parcel source) {
        return new TagChangePasswordModel(source);
    }

    @Override
    public TagChangePasswordModel[] newArray(int size) {
        return new TagChangePasswordModel[size];
    }
}
