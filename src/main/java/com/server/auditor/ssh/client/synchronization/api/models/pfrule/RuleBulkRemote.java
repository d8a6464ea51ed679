/*
 * Bulk rule variant that sends the rule's server-side id, taken from getIdOnServer, under the id
 * key. BULK_CREATOR builds it from a RuleDBModel, forwarding type, bound address, ports, host
 * text, host id and update time to RuleBulk, whose constructor converts the host id into either a
 * number or a host_set path. Its Parcel form adds the id after RuleBulk's data.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class RuleBulkRemote extends RuleBulk implements Parcelable {

    @SerializedName("id")
    @Expose
    private Long mId;

    public RuleBulkRemote(String type, String boundAddress, Integer port, Integer remotePort, String host,
                          Long connectionId, Long id, String updatedAt) {
        super(type, boundAddress, port, remotePort, host, connectionId, updatedAt);
        mId = id;
    }

    public RuleBulkRemote(Parcel in) {
        super(in);
        // Read after the base fields and RuleBulk's boolean array, mirroring writeToParcel.
        mId = in.readLong();
    }

    public static final Parcelable.Creator<RuleBulkRemote> CREATOR = new Parcelable.Creator<RuleBulkRemote>() {
        @Override
        public RuleBulkRemote createFromParcel(Parcel in) {
            return new RuleBulkRemote(in);
        }

        @Override
        public RuleBulkRemote[] newArray(int size) {
            return new RuleBulkRemote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Unboxing for writeLong means a null server id throws NullPointerException.
        dest.writeLong(mId);
    }

    public static final BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel>() {

                @Override
                public RuleBulk createItem(RuleDBModel item) {
                    // Validate rejects a null row with NullPointerException.
                    Validate.notNull(item);
                    // Unlike the local variant, this passes getIdOnServer as the id; the host id
                    // still goes through RuleBulk's lookup.
                    return new RuleBulkRemote(item.getType(), item.getBoundAddress(), item.getLocalPort(),
                            item.getRemotePort(), item.getHost(), item.getHostId(), item.getIdOnServer(),
                            item.getUpdatedAtTime());
                }
            };
}
