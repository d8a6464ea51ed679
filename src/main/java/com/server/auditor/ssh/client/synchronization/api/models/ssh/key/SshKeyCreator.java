/*
 * Parcelable.Creator behind SshKey.CREATOR. It rebuilds an SshKey through its Parcel constructor
 * and allocates arrays of null references of the given size.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

final class SshKeyCreator implements Parcelable.Creator<SshKey> {
    @Override
    public SshKey createFromParcel(Parcel source) {
        return new SshKey(source);
    }

    @Override
    public SshKey[] newArray(int size) {
        return new SshKey[size];
    }
}
