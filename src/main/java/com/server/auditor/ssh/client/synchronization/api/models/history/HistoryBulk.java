/*
 * Bulk-sync form of a history entry: adds a fixed device id and an update time to the inherited
 * command, each written under its serialized JSON name.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryBulk extends HistoryWithoutForeign {

    @Expose
    @SerializedName("device_id")
    private long mDeviceId = 1L;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public HistoryBulk(String command, String updatedAt) {
        super(command);
        mUpdatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
