/*
 * Rebuilds SnippetItem objects from a parcel through its public Parcel constructor and allocates
 * typed arrays for SnippetItem.CREATOR.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SnippetItemCreator implements Parcelable.Creator<SnippetItem>{

    @Override
    public SnippetItem createFromParcel(Parcel source) {
        return new SnippetItem(source);
    }

    @Override
    public SnippetItem[] newArray(int size) {
        return new SnippetItem[size];
    }
}
