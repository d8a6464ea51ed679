/*
 * Parcelable.Creator behind SshKeyFullData.CREATOR. It rebuilds instances through the Parcel
 * constructor and sizes arrays for Android's Parcel machinery.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

final class SshKeyFullDataCreator implements Parcelable.Creator<SshKeyFullData> {
    @Override
    public SshKeyFullData createFromParcel(Parcel source) {
        return new SshKeyFullData(source);
    }

    @Override
    public SshKeyFullData[] newArray(int size) {
        return new SshKeyFullData[size];
    }
}
