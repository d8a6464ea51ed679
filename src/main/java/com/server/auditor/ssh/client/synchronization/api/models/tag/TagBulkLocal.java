/*
 * Bulk tag entry that adds the local database id, written by Gson as local_id, to the title and
 * updated-at time kept by Tag. In the Parcel form the id is written as a long after Tag's own
 * fields. BULK_CREATOR builds these entries from TagDBModel rows.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class TagBulkLocal extends Tag implements Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public TagBulkLocal(String title, Long id, String updatedAt) {
        super(title, updatedAt);
        mId = id;
    }

    /**
     * Reads the id after Tag's fields, in the same position writeToParcel puts it.
     */
    public TagBulkLocal(Parcel in) {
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
        // writeLong takes a primitive and unboxes mId here, so mId must be non-null when the
        // object is parcelled.
        dest.writeLong(mId);
    }

    public static final Parcelable.Creator<TagBulkLocal> CREATOR = new TagBulkLocalCreator();

    public static final BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> BULK_CREATOR = new TagBulkLocalItemCreator();
}
