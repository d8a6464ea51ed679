/*
 * Parcelable.Creator behind TagFullData.CREATOR. It rebuilds instances through the Parcel
 * constructor and allocates arrays of the given size.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

final class TagFullDataCreator implements Parcelable.Creator<TagFullData> {

    @Override
    public TagFullData createFromParcel(Parcel source) {
        return new TagFullData(source);
    }

    @Override
    public TagFullData[] newArray(int size) {
        return new TagFullData[size];
    }
}
