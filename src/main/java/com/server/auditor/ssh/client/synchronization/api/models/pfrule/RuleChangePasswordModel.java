/*
 * Rule payload that carries the rule's server id together with a resource URI built from it, on
 * top of the base rule fields. Both constructors that take an id set mIdOnServer first and then
 * derive mResourceUri from it, so the URI matches that id. The Parcel constructor restores both as
 * written, and the no-arg constructor leaves them at 0 and null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleChangePasswordModel extends RuleWithoutForeign {

    private static final String URI_RESOURCE = "/api/v2/terminal/pf_rule/";

    @SerializedName("id")
    @Expose
    private long mIdOnServer;

    @SerializedName("resource_uri")
    @Expose
    private String mResourceUri;

    public RuleChangePasswordModel() {
    }

    public RuleChangePasswordModel(String type, String boundAddress, int port, int remotePort, String host,
                             int idOnServer) {
        super(type, boundAddress, port, remotePort, host);
        // The int id widens into the long field.
        this.mIdOnServer = idOnServer;
        // Must run after mIdOnServer is set, or the URI would embed 0.
        this.mResourceUri = createResourceUri();
    }

    public RuleChangePasswordModel(RuleDBModel ruleDBModel, long idOnServer) {
        super(ruleDBModel);
        this.mIdOnServer = idOnServer;
        this.mResourceUri = createResourceUri();
    }

    public RuleChangePasswordModel(Parcel in) {
        super(in);
        // URI is read before the id, matching writeToParcel rather than the field declaration
        // order.
        mResourceUri = in.readString();
        mIdOnServer = in.readLong();
    }

    public static final Parcelable.Creator<RuleChangePasswordModel> CREATOR = new Parcelable.Creator<RuleChangePasswordModel>() {
        @Override
        public RuleChangePasswordModel createFromParcel(Parcel in) {
            return new RuleChangePasswordModel(in);
        }

        @Override
        public RuleChangePasswordModel[] newArray(int size) {
            return new RuleChangePasswordModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mResourceUri);
        dest.writeLong(mIdOnServer);
    }

    private String createResourceUri() {
        // For id 17 this yields /api/v2/terminal/pf_rule/17/.
        return String.format("%s%s/", URI_RESOURCE, mIdOnServer);
    }
}
