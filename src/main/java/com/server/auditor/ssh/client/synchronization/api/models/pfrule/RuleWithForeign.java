/*
 * Rule payload that links the base rule fields to a host through a numeric host id, serialized
 * under the server key. Constructors chain down to the Integer form: string ports are parsed, the
 * host-less form passes 0, and the database form takes the host's server id after checking that
 * the rule points at that host. The Parcel form appends the host id after the base fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleWithForeign extends RuleWithoutForeign {

    @SerializedName("server")
    @Expose
    private long mHostId;

    public RuleWithForeign() {
        super();
    }

    protected RuleWithForeign(Parcel in) {
        super(in);
        mHostId = in.readLong();
    }

    public RuleWithForeign(String type, String boundAddress, String localPort, String remotePort, String host, long hostId) {
        // Integer.valueOf throws NumberFormatException on non-numeric or null text; for example
        // "22" becomes 22 but "" fails.
        this(type, boundAddress, Integer.valueOf(localPort),
                Integer.valueOf(remotePort), host, hostId);
    }

    public RuleWithForeign(String type, String boundAddress, Integer port, Integer remotePort, String host, long hostId) {
        super(type, boundAddress, port, remotePort, host);
        mHostId = hostId;
    }

    public RuleWithForeign(String type, String boundAddress, Integer port, Integer remotePort, String host) {
        // Uses 0 as the host id when none is given.
        this(type, boundAddress, port, remotePort, host, 0L);
    }

    public RuleWithForeign(RuleDBModel ruleDBModel, HostDBModel hostDBModel) {
        // Starts with empty type, host and bound address and overwrites each one below only when
        // the row value is non-null, so null columns end up as empty strings.
        this("", "", ruleDBModel.getLocalPort(), ruleDBModel.getRemotePort(), "",
                hostDBModel.getIdOnServer());
        // Rejects a host row whose database id differs from the rule's host id; the constructor
        // then throws IllegalArgumentException and no object is returned.
        if (ruleDBModel.getHostId() != hostDBModel.getIdInDatabase()) {
            throw new IllegalArgumentException("uri id in rule not the same as connection id");
        }
        if (ruleDBModel.getType() != null) {
            super.setType(ruleDBModel.getType());
        }
        if (ruleDBModel.getHost() != null) {
            super.setHost(ruleDBModel.getHost());
        }
        if (ruleDBModel.getBoundAddress() != null) {
            super.setBoundAddress(ruleDBModel.getBoundAddress());
        }
    }

    public long getHostId() {
        return mHostId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Host id is written last, after the base fields, as the Parcel constructor expects.
        dest.writeLong(mHostId);
    }

    public static final Parcelable.Creator<RuleWithForeign> CREATOR = new Parcelable.Creator<RuleWithForeign>() {
        @Override
        public RuleWithForeign createFromParcel(Parcel in) {
            return new RuleWithForeign(in);
        }

        @Override
        public RuleWithForeign[] newArray(int size) {
            return new RuleWithForeign[size];
        }
    };
}
