/*
 * Rebuilds Authentication objects from a parcel through its Parcel constructor and allocates typed
 * arrays, serving as Authentication.CREATOR.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthenticationCreator implements Parcelable.Creator<Authentication> {

    @Override
    public Authentication createFromParcel(Parcel source) {
        return new Authentication(source);
    }

    @Override
    public Authentication[] newArray(int size) {
        return new Authentication[size];
    }
}
