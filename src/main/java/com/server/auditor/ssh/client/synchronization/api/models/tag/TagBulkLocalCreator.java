/*
 * Parcelable.Creator behind TagBulkLocal.CREATOR. It rebuilds entries through the Parcel
 * constructor and allocates arrays of the requested size.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

final class TagBulkLocalCreator implements Parcelable.Creator<TagBulkLocal> {

    @Override
    public TagBulkLocal createFromParcel(Parcel source) {
        return new TagBulkLocal(source);
    }

    @Override
    public TagBulkLocal[] newArray(int size) {
        return new TagBulkLocal[size];
    }
}
