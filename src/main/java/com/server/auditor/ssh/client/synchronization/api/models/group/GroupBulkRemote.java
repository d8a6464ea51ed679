/*
 * Bulk group entry that carries the group's server id under the "id" key. BULK_CREATOR builds one
 * from a GroupDBModel: it passes the title, SSH config id, parent group id, server id and update
 * time on, and the GroupBulk constructor resolves the two references. Parcel support appends the
 * id after the fields GroupBulk writes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class GroupBulkRemote extends GroupBulk implements Parcelable {

    /**
     * Filled from getIdOnServer by BULK_CREATOR, unlike the local variant, which uses the database
     * id.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public GroupBulkRemote(String label, Long sshConfigId, Long groupId, Long id, String updatedAt) {
        super(label, sshConfigId, groupId, updatedAt);
        mId = id;
    }

    /**
     * Builds an entry with no SSH config and no parent group, so both references stay null and
     * GroupBulk performs no adapter lookups.
     */
    public GroupBulkRemote(String label, long id, String updatedAt) {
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
                    return new GroupBulkRemote(
                            item.getTitle(),
                            item.getSshConfigId(),
                            item.getParentGroupId(),
                            item.getIdOnServer(),
                            item.getUpdatedAtTime()
                    );
                }
            };

    //region Implementation of Parcelable interface
    public static final Creator<GroupBulkRemote> CREATOR = new Creator<GroupBulkRemote>() {
        public GroupBulkRemote createFromParcel(Parcel source) {
            return new GroupBulkRemote(source);
        }

        public GroupBulkRemote[] newArray(int size) {
            return new GroupBulkRemote[size];
        }
    };

    /**
     * Reads the id last, matching writeToParcel, which writes it after the GroupBulk fields.
     */
    public GroupBulkRemote(Parcel src) {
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
