/*
 * Bulk rule variant that tags the entry with its local database id under the local_id key.
 * BULK_CREATOR maps a RuleDBModel into this type, passing its database id, host id and update time
 * on to the RuleBulk constructor, which turns the host id into a numeric or path reference.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class RuleBulkLocal extends RuleBulk implements Parcelable {

    @SerializedName("local_id")
    @Expose
    private Long mId;

    public RuleBulkLocal(String type, String boundAddress, Integer port, Integer remotePort, String host,
                         Long connectionId, Long id, String updatedAt) {
        super(type, boundAddress, port, remotePort, host, connectionId, updatedAt);
        mId = id;
    }

    public RuleBulkLocal(Parcel in) {
        super(in);
        // Reads the id after everything RuleBulk consumed, matching the order of writeToParcel.
        mId = in.readLong();
    }

    public static final Parcelable.Creator<RuleBulkLocal> CREATOR = new Parcelable.Creator<RuleBulkLocal>() {
        @Override
        public RuleBulkLocal createFromParcel(Parcel in) {
            return new RuleBulkLocal(in);
        }

        @Override
        public RuleBulkLocal[] newArray(int size) {
            return new RuleBulkLocal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeLong unboxes mId, so a null id here throws NullPointerException.
        dest.writeLong(mId);
    }

    public static final BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel>() {

                @Override
                public RuleBulk createItem(RuleDBModel item) {
                    // A null row makes Validate throw NullPointerException before any getter runs.
                    Validate.notNull(item);
                    // The row's host id becomes RuleBulk's serverId, so this call can query the
                    // host table; the database id goes into local_id.
                    return new RuleBulkLocal(item.getType(), item.getBoundAddress(), item.getLocalPort(),
                            item.getRemotePort(), item.getHost(), item.getHostId(), item.getIdInDatabase(),
                            item.getUpdatedAtTime());
                }
            };
}
