/*
 * Callbacks reporting that a Parcelable item has finished being created or edited.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Parcelable;

public interface OnCreationOrEditionListener<T extends Parcelable> {
    void onCreateFinished(T item);
    void onEditFinished(T item);
}
