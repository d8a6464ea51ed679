/*
 * Parcelable.Creator for SshKeyChangePasswordModel. createFromParcel delegates to the Parcel
 * constructor, and newArray returns an array of nulls of the requested size for Android's Parcel
 * machinery.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

final class SshKeyChangePasswordModelCreator implements Parcelable.Creator<SshKeyChangePasswordModel> {

    @Override
    public SshKeyChangePasswordModel createFromParcel(Parcel source) {
        return new SshKeyChangePasswordModel(source);
    }

    @Override
    public SshKeyChangePasswordModel[] newArray(int size) {
        return new SshKeyChangePasswordModel[size];
    }
}
