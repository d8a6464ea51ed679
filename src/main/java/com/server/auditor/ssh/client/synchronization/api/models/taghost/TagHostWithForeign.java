/*
 * Holds a plain pair of host and tag ids as primitive longs, which Gson writes as "host" and
 * "tags". It does no database lookup and keeps both numbers exactly as given. Parceling writes the
 * host id and then the tag id, and reads them back in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagHostWithForeign implements Parcelable {

    public static final Creator<TagHostWithForeign> CREATOR = new Creator<TagHostWithForeign>() {
        @Override
        public TagHostWithForeign createFromParcel(Parcel in) {
            return new TagHostWithForeign(in);
        }

        @Override
        public TagHostWithForeign[] newArray(int size) {
            return new TagHostWithForeign[size];
        }
    };

    @Expose
    @SerializedName("host")
    public long mHostId;

    @Expose
    @SerializedName("tags")
    public long mTagId;


    public TagHostWithForeign(){
    }

    /**
     * Takes the tag id first, even though the host field is set first. Swapping the arguments at a
     * call site silently swaps the two ids.
     */
    public TagHostWithForeign(long tagId, long hostId){
        mHostId = hostId;
        mTagId = tagId;
    }
    
    /**
     * Read order must match writeToParcel: host first, then tag.
     */
    protected TagHostWithForeign(Parcel in) {
        mHostId = in.readLong();
        mTagId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mHostId);
        dest.writeLong(mTagId);
    }
}
