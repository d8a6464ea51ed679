/*
 * Builds a bulk payload entry for a tag-host link identified by its local database row id, which
 * Gson writes as local_id alongside the inherited host, tag and updated_at fields. BULK_CREATOR
 * turns a TagHostDBModel into this item. It passes the model's tag id, host id, database id and
 * update time to the constructor, and the parent part of that constructor runs the remote-id
 * lookups first. Parceling writes the parent's data and then the id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class TagHostBulkLocal extends TagHostBulk implements Parcelable{
    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {
        @Override
        public TagHostBulk createItem(TagHostDBModel droneDBModel) {
            // Validate.notNull throws before any getter runs, so a null model fails here.
            Validate.notNull(droneDBModel);
            return new TagHostBulkLocal(droneDBModel.getTagId(),
                    droneDBModel.getHostId(),
                    droneDBModel.getIdInDatabase(),
                    droneDBModel.getUpdatedAtTime());
        }
    };
    public static final Creator<TagHostBulkLocal> CREATOR = new Creator<TagHostBulkLocal>() {
        @Override
        public TagHostBulkLocal createFromParcel(Parcel in) {
            return new TagHostBulkLocal(in);
        }

        @Override
        public TagHostBulkLocal[] newArray(int size) {
            return new TagHostBulkLocal[size];
        }
    };
    @Expose
    @SerializedName("local_id")
    private Long mId;

    /**
     * Arguments are ordered tag, host, local id, time, the same order BULK_CREATOR passes them.
     */
    public TagHostBulkLocal(Long tagId, Long hostId, Long Id, String updatedAt) {
        super(tagId, hostId, updatedAt);
        mId = Id;
    }

    public TagHostBulkLocal(Parcel in) {
        super(in);
        // Must come after super(in), because the parent's boolean array sits first in the parcel.
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's data, which is the order the Parcel constructor reads it back
        // in.
        dest.writeLong(mId);
    }
}
