/*
 * Bulk group entry that also carries the group's local database id under the "local_id" key.
 * BULK_CREATOR builds one from a GroupDBModel: it passes the title, SSH config id, parent group
 * id, database id and update time on, and the GroupBulk constructor resolves the two references.
 * Parcel support appends the id after the fields GroupBulk writes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class GroupBulkLocal extends GroupBulk implements Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public GroupBulkLocal(String label, Long sshConfigId, Long groupId, Long id, String updatedAt) {
        super(label, sshConfigId, groupId, updatedAt);
        mId = id;
    }

    /**
     * Builds an entry with no SSH config and no parent group, so both references stay null and
     * GroupBulk performs no adapter lookups.
     */
    public GroupBulkLocal(String label, long id, String updatedAt) {
        super(label, null, null, updatedAt);
        mId = id;
    }

    public static final BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel>() {
                @Override
                public GroupBulk createItem(GroupDBModel item) {
                    // Validate throws NullPointerException for a null model before any getter
                    // runs.
                    Validate.notNull(item);
                    return new GroupBulkLocal(
                            item.getTitle(),
                            item.getSshConfigId(),
                            item.getParentGroupId(),
                            item.getIdInDatabase(),
                            item.getUpdatedAtTime()
                    );
                }
            };

    //region Implementation of Parcelable interface
    public static final Creator<GroupBulkLocal> CREATOR = new Creator<GroupBulkLocal>() {
        public GroupBulkLocal createFromParcel(Parcel source) {
            return new GroupBulkLocal(source);
        }

        public GroupBulkLocal[] newArray(int size) {
            return new GroupBulkLocal[size];
        }
    };

    /**
     * Reads the id last, matching writeToParcel, which writes it after the GroupBulk fields.
     */
    public GroupBulkLocal(Parcel src) {
        super(src);
        mId = src.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel so the order matches the parcel constructor.
        dest.writeLong(mId);
    }
    //endregion
}
