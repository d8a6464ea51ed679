/*
 * Abstract base for port-forwarding rule payloads, holding type, local port, hostname, remote port
 * and bound address. Gson maps them to snake_case keys, with hostname marked CryptField. Values
 * arrive through the five-argument constructor, a RuleDBModel copy, setters, or the Parcel
 * constructor, which subclasses call before reading their own fields. The three public constants
 * are type strings; mType itself accepts any string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public abstract class RuleWithoutForeign implements Parcelable {

    public static final String LOCAL = "Local Rule";
    public static final String REMOTE = "Remote Rule";
    public static final String DYNAMIC = "Dynamic Rule";

    @SerializedName("pf_type")
    @Expose
    public String mType;

    @SerializedName("local_port")
    @Expose
    private Integer mLocalPort;

    @SerializedName("hostname")
    @CryptField
    @Expose
    public String mHost;

    @SerializedName("remote_port")
    @Expose
    private Integer mRemotePort;

    @SerializedName("bound_address")
    @Expose
    private String mBoundAddress;

    public RuleWithoutForeign() {
    }

    public RuleWithoutForeign(String type, String boundAddress, Integer port, Integer remotePort, String host) {
        mType = type;
        mBoundAddress = boundAddress;
        mLocalPort = port;
        mRemotePort = remotePort;
        mHost = host;
    }

    public RuleWithoutForeign(RuleDBModel ruleDBModel) {
        mType = ruleDBModel.getType();
        mBoundAddress = ruleDBModel.getBoundAddress();
        // Copies row values as they are, nulls included, unlike RuleWithForeign's database
        // constructor, which substitutes empty strings for null text.
        mLocalPort = ruleDBModel.getLocalPort();
        mRemotePort = ruleDBModel.getRemotePort();
        mHost = ruleDBModel.getHost();
    }

    protected RuleWithoutForeign(Parcel in) {
        mType = in.readString();
        // Ports use readValue so a null port survives the round trip; the order type, local port,
        // host, remote port, bound address must match writeToParcel.
        mLocalPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mHost = in.readString();
        mRemotePort = (Integer) in.readValue(Integer.class.getClassLoader());
        mBoundAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setLocalPort(Integer localPort) {
        mLocalPort = localPort;
    }

    public void setRemotePort(Integer remotePort) {
        mRemotePort = remotePort;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public Integer getLocalPort() {
        return mLocalPort;
    }

    public Integer getRemotePort() {
        return mRemotePort;
    }

    public String getHost() {
        return mHost;
    }

    public String getBoundAddress() {
        return mBoundAddress;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        // writeValue tags each port with its type, so both null and a number can be written.
        dest.writeValue(mLocalPort);
        dest.writeString(mHost);
        dest.writeValue(mRemotePort);
        dest.writeString(mBoundAddress);
    }
}
