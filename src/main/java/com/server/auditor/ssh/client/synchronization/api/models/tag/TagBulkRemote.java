/*
 * Holds a tag's server id alongside Tag's title and updated-at time for bulk requests. It parcels
 * the same way as TagBulkLocal, writing the id as a long after Tag's fields. BULK_CREATOR fills it
 * from a TagDBModel through TagBulkRemoteItemCreator.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * Bulk tag entry whose server id is sent under the "id" key, not as local_id.
 */
public class TagBulkRemote extends Tag implements Parcelable {

    @Expose
    @SerializedName("id")
    private Long mId;


    public TagBulkRemote(String title, Long id, String updatedAt) {
        super(title, updatedAt);
        mId = id;
    }

    /**
     * Reads the id last because writeToParcel writes it after super.writeToParcel.
     */
    public TagBulkRemote(Parcel in) {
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
        // Unboxes mId for writeLong, so a null id cannot be parcelled.
        dest.writeLong(mId);
    }

    public static final Parcelable.Creator<TagBulkRemote> CREATOR = new TagBulkRemoteCreator();

    public static final BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> BULK_CREATOR = new TagBulkRemoteItemCreator();
}
