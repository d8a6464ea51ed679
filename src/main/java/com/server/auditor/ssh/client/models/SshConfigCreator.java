/*
 * Rebuilds SshConfig objects from a parcel through its public Parcel constructor and allocates
 * typed arrays for SshConfig.CREATOR.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SshConfigCreator implements Parcelable.Creator<SshConfig>{

    @Override
    public SshConfig createFromParcel(Parcel source) {
        return new SshConfig(source);
    }

    @Override
    public SshConfig[] newArray(int size) {
        return new SshConfig[size];
    }
}
