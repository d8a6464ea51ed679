/*
 * Base for history models that holds only the command text, sent as command; subclasses call its
 * parcel constructor and writeToParcel first, so the command comes first in their parcels.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.RestClientUri;

@RestClientUri(uri = "/api/v2/terminal/history/")
public abstract class HistoryWithoutForeign implements Parcelable {

    @Expose
    @SerializedName("command")
    private String mCommand;

    public HistoryWithoutForeign() {
    }

    public HistoryWithoutForeign(String command) {
        mCommand = command;
    }

    /**
     * Reads the one string that writeToParcel writes.
     */
    protected HistoryWithoutForeign(Parcel in) {
        mCommand = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCommand);
    }

    public String getCommand() {
        return mCommand;
    }
}
