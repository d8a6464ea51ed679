/*
 * Rebuilds History objects from a parcel through its package-private Parcel constructor and
 * allocates typed arrays for History.CREATOR.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryCreator implements Parcelable.Creator<History>{
    @Override
    public History createFromParcel(Parcel source) {
        return new History(source);
    }

    @Override
    public History[] newArray(int size) {
        return new History[size];
    }
}
