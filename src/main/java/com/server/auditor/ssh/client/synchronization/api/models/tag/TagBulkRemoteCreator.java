/*
 * Parcelable.Creator behind TagBulkRemote.CREATOR. It rebuilds entries through the Parcel
 * constructor and sizes arrays for Android.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

final class TagBulkRemoteCreator implements Parcelable.Creator<TagBulkRemote> {

    @Override
    public TagBulkRemote createFromParcel(Parcel source) {
        return new TagBulkRemote(source);
    }

    @Override
    public TagBulkRemote[] newArray(int size) {
        return new TagBulkRemote[size];
    }
}
