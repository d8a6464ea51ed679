/*
 * Bulk host item keyed by the local database id, sent as local_id. BULK_CREATOR maps a HostDBModel
 * onto it, and the parcel form adds that id after the base host fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class HostBulkLocal extends HostBulk implements Parcelable {

    public static final BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel>() {
        @Override
        public HostBulk createItem(HostDBModel dbModel) {

            // Rejects a null model with Validate's exception before any getter runs.
            Validate.notNull(dbModel);

            // The OS type is sent as its enum constant name; the group and ssh config ids pass
            // through the HostBulk lookups, which may turn them into set paths.
            return new HostBulkLocal(dbModel.getAddress(), dbModel.getTitle(), dbModel.getOsModelType().name(),
                    dbModel.getIcon(), dbModel.getSshConfigId(), dbModel.getGroupId(), dbModel.getIdInDatabase(),
                    dbModel.getUpdatedAtTime());
        }
    };

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public HostBulkLocal(String address, String title, String osModelType, String icon, Long sshConfigId, Long groupId,
                         Long id, String updatedAt) {
        super(address, title, osModelType, icon, sshConfigId, groupId, updatedAt);
        mId = id;
    }

    /**
     * Variant with no group or ssh config; both references stay null.
     */
    public HostBulkLocal(String address, String title, String osModelType, String icon, long id, String updatedAt) {
        super(address, title, osModelType, icon, updatedAt);
        mId = id;
    }

    /**
     * Reads the base fields, then the id that writeToParcel writes last.
     */
    public HostBulkLocal(Parcel in) {
        super(in);
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeLong takes a primitive, so mId must be non-null when parcelling.
        dest.writeLong(mId);
    }

    public static final Creator<HostBulkLocal> CREATOR = new Creator<HostBulkLocal>() {
        @Override
        public HostBulkLocal createFromParcel(Parcel source) {
            return new HostBulkLocal(source);
        }

        @Override
        public HostBulkLocal[] newArray(int size) {
            return new HostBulkLocal[size];
        }
    };
}
