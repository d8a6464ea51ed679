/*
 * Port-forwarding rule entry for bulk sync, adding an updated-at stamp and a host reference to the
 * base rule fields. The constructor resolves the host id through the local host database adapter,
 * so building one with a non-null serverId performs a database lookup. The host reference is typed
 * Object because Gson then emits it either as a number or as a path string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class RuleBulk extends RuleWithoutForeign implements Parcelable {

    @SerializedName("updated_at")
    @Expose
    public String mUpdatedAt;

    @SerializedName("host")
    @Expose
    private Object mServerId;

    public RuleBulk(String type, String boundAddress, Integer port, Integer remotePort, String host,
                    Long serverId, String updatedAt) {
        super(type, boundAddress, port, remotePort, host);
        // A null serverId skips the lookup and leaves mServerId null.
        if (serverId != null) {
            HostDBModel hostDBModel = SAFactory
                    .getInstance()
                    .getHostDBAdapter()
                    .getItemByRemoteId(serverId);
            // Hosts unknown locally are referenced by their resource path
            if (hostDBModel == null) {
                // Example: serverId 42 with no local match stores the string host_set/42, while a
                // match stores the Long 42 itself.
                mServerId = String.format("%s/%s", "host_set", serverId);
            } else {
                mServerId = serverId;
            }
        }
        mUpdatedAt = updatedAt;
    }

    public RuleBulk(Parcel in) {
        super(in);
        // Consumes the one-element boolean array written by writeToParcel so the stream stays
        // aligned for fields that subclasses read next; the value read is not used.
        boolean[] boolWriteArray = new boolean[1];
        in.readBooleanArray(boolWriteArray);
    }

    public static final Parcelable.Creator<RuleBulk> CREATOR = new Parcelable.Creator<RuleBulk>() {
        @Override
        public RuleBulk createFromParcel(Parcel in) {
            return new RuleBulk(in);
        }

        @Override
        public RuleBulk[] newArray(int size) {
            return new RuleBulk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields and a boolean array of length 1, so a round trip drops mServerId and mUpdatedAt.
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(new boolean[1]);
    }
}
