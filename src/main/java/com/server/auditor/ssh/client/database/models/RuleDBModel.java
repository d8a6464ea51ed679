/*
 * Holds one port forwarding rule. The cursor constructor reads a stored row, the second
 * constructor builds one from server data, toContentValues writes the row back on top of the base
 * columns, and the parcel pair carries the stored fields. getRuleDBModelWithExternalReferences
 * builds the form sent to the server, with the host's server id. Through SAPFRule the model also
 * serves running forwarding, where setLocalPort can record a port change that is kept only in
 * memory.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.interfaces.SAPFRule;

/**
 * A port forwarding rule of a host. The type is "Local Rule", "Remote Rule" or "Dynamic Rule";
 * host and remote port are the forwarding target.
 */
public class RuleDBModel extends SyncableModel implements SAPFRule {

    /**
     * A local host id, except in a model from getRuleDBModelWithExternalReferences, where it may
     * be the host's server id.
     */
    private long mHostId;
    private String mType;
    private String mBoundAddress;
    private int mLocalPort;
    private String mHost;
    private int mRemotePort;
    private boolean mAutoForwarding;
    // Set when setLocalPort stores a port other than the one held before, such as the port the
    // server bound instead of the requested one.
    private boolean mLocalPortChanged;

    /**
     * Auto forwarding starts off and the change flag false.
     */
    public RuleDBModel(long hostId, String type, String boundAddress, int localPort, String host, int remotePort) {
        mHostId = hostId;
        mType = type;
        mBoundAddress = boundAddress;
        mLocalPort = localPort;
        mHost = host;
        mRemotePort = remotePort;
    }

    /**
     * A null port from the server is stored as 0.
     */
    public RuleDBModel(long hostId, String type, String boundAddress, Integer localPort, String host,
                       Integer remotePort, long localId, int idOnServer, int status) {
        // Unlike the other constructors, this one takes the local id from the caller, so the model
        // can stand for an existing row.
        super(idOnServer, null, status);
        mId = localId;
        mHostId = hostId;
        mType = type;
        mBoundAddress = boundAddress;
        // Example: a null localPort and a remotePort of 22 give ports 0 and 22.
        mLocalPort = localPort == null ? 0 : localPort;
        mHost = host;
        mRemotePort = remotePort == null ? 0 : remotePort;
    }

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        mHostId = cursor.getLong(cursor.getColumnIndex(Column.HOST_ID));
        mType = cursor.getString(cursor.getColumnIndex(Column.TYPE));
        mBoundAddress = cursor.getString(cursor.getColumnIndex(Column.BOUND_ADDRESS));
        // The port is assigned directly rather than through setLocalPort, so the change flag stays
        // false for a freshly loaded rule.
        mLocalPort = cursor.getInt(cursor.getColumnIndex(Column.LOCAL_PORT));
        mHost = cursor.getString(cursor.getColumnIndex(Column.FORWARDING_HOST));
        mRemotePort = cursor.getInt(cursor.getColumnIndex(Column.REMOTE_PORT));
        // The flag is stored as an integer, and only 1 reads as true.
        mAutoForwarding = cursor.getInt(cursor.getColumnIndex(Column.AUTO_FORWARD)) == 1;
    }

    /**
     * Loads the row and, for sending to the server, replaces the local host id with the host's
     * server id where it has one.
     */
    public static RuleDBModel getRuleDBModelWithExternalReferences(Cursor cursor) {
        RuleDBModel ruleDBModel = new RuleDBModel(cursor);
        // The host id is always looked up because it is never null. A missing host, or one with no
        // server id (-1), keeps the local id. Example: host 12 with server id 900 is sent as 900.
        HostDBModel hostDBModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(ruleDBModel.mHostId);
        if (hostDBModel != null && hostDBModel.mIdOnServer != -1L) {
            ruleDBModel.mHostId = hostDBModel.mIdOnServer;
        }
        return ruleDBModel;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put(Column.HOST_ID, mHostId);
        contentValues.put(Column.TYPE, mType);
        contentValues.put(Column.BOUND_ADDRESS, mBoundAddress);
        contentValues.put(Column.LOCAL_PORT, mLocalPort);
        contentValues.put(Column.FORWARDING_HOST, mHost);
        contentValues.put(Column.REMOTE_PORT, mRemotePort);
        contentValues.put(Column.AUTO_FORWARD, mAutoForwarding);
        return contentValues;
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getHostId() {
        return mHostId;
    }

    public void setHostId(long hostId) {
        mHostId = hostId;
    }

    @Override
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String getBoundAddress() {
        return mBoundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    @Override
    public int getLocalPort() {
        return mLocalPort;
    }

    @Override
    public void setLocalPort(int localPort) {
        // The flag is never cleared here, so setting the port back to its old value still reports
        // a change. Example: 8080, then 8081, then 8080 again leaves isLocalPortChanged true.
        if (localPort != mLocalPort) {
            mLocalPortChanged = true;
        }
        mLocalPort = localPort;
    }

    @Override
    public boolean isLocalPortChanged() {
        return mLocalPortChanged;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public int getRemotePort() {
        return mRemotePort;
    }

    public void setRemotePort(int remotePort) {
        mRemotePort = remotePort;
    }

    public boolean isAutoForwarding() {
        return mAutoForwarding;
    }

    public void setAutoForwarding(boolean autoForwarding) {
        mAutoForwarding = autoForwarding;
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    public RuleDBModel(Parcel in) {
        // mLocalPortChanged is not in the parcel, so a rebuilt copy always starts with the flag
        // false.
        super(in);
        mHostId = in.readLong();
        mType = in.readString();
        mBoundAddress = in.readString();
        mLocalPort = in.readInt();
        mHost = in.readString();
        mRemotePort = in.readInt();
        // The boolean travels as an int, 1 for true, matching what writeToParcel writes.
        mAutoForwarding = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mHostId);
        dest.writeString(mType);
        dest.writeString(mBoundAddress);
        dest.writeInt(mLocalPort);
        dest.writeString(mHost);
        dest.writeInt(mRemotePort);
        dest.writeInt(mAutoForwarding ? 1 : 0);
    }

    /**
     * Parcelable needs this static CREATOR; it rebuilds the model through the parcel constructor.
     */
    public static final Parcelable.Creator<RuleDBModel> CREATOR = new Parcelable.Creator<RuleDBModel>() {
        @Override
        public RuleDBModel createFromParcel(Parcel source) {
            return new RuleDBModel(source);
        }

        @Override
        public RuleDBModel[] newArray(int size) {
            return new RuleDBModel[size];
        }
    };
}
