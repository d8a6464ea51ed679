/*
 * Models one tag-to-host link for a bulk sync payload; Gson writes only the exposed host, tag and
 * updated_at fields. The three-argument constructor checks each id against the local host and tag
 * tables through adapters from SAFactory. An id with no local match by remote id is replaced by a
 * set-reference string, so either id field may hold a Long or a String. Parceling writes only a
 * two-element boolean array, and subclasses append their own id after it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;

public class TagHostBulk implements Parcelable{
    public static final Creator<TagHostBulk> CREATOR = new Creator<TagHostBulk>() {
        @Override
        public TagHostBulk createFromParcel(Parcel in) {
            return new TagHostBulk(in);
        }

        @Override
        public TagHostBulk[] newArray(int size) {
            return new TagHostBulk[size];
        }
    };
    @Expose
    @SerializedName("host")
    private Object mHostId;
    @Expose
    @SerializedName("tag")
    private Object mTagId;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public TagHostBulk() {
    }

    /**
     * Runs both database lookups on every call, so SAFactory's adapters must be available before
     * any instance is built. For example, with hostId 42 and no local host whose remote id is 42,
     * mHostId becomes "host_set/42".
     */
    public TagHostBulk(Long tagId, Long hostId, String updatedAt) {
        mTagId = tagId;
        mHostId = hostId;
        mUpdatedAt = updatedAt;

        HostsDBAdapter hostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
        TagDBAdapter tagDBAdapter = SAFactory.getInstance().getTagDBAdapter();

        // Ids not found locally by remote id are sent as references into the bulk sets
        if(hostsDBAdapter.getItemByRemoteId(hostId) == null)
            mHostId = String.format("%s/%s", "host_set", mHostId);

        if(tagDBAdapter.getItemByRemoteId(tagId) == null)
            mTagId = String.format("%s/%s", "tag_set", mTagId);
    }

    /**
     * Reads back the two-element boolean array that writeToParcel writes, so the parcel position
     * lines up for the subclass fields read next.
     */
    public TagHostBulk(Parcel in) {
        final boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[2]);
    }

}
