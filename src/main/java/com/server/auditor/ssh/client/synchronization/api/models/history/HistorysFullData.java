/*
 * One page of history records from the server: the meta block plus the list of HistoryFullData
 * objects, parcelled as meta first, then the list.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.RestClientUri;
import com.server.auditor.ssh.client.synchronization.api.submodels.Meta;

import java.util.List;

@RestClientUri(uri = "/api/v2/terminal/history/")
public class HistorysFullData implements Parcelable {

    @Expose
    @SerializedName("meta")
    private Meta mMeta;
    @Expose
    @SerializedName("objects")
    private List<HistoryFullData> mObjects;

    public HistorysFullData() { }

    /**
     * Reads meta and the objects list back in the order writeToParcel writes them.
     */
    public HistorysFullData(Parcel in) {
        mMeta = in.readParcelable(Meta.class.getClassLoader());
        // readArrayList returns an untyped list; the HistoryFullData class loader lets it rebuild
        // each parcelled element.
        mObjects = in.readArrayList(HistoryFullData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMeta, flags);
        // writeList writes each element with its type tag, which readArrayList uses to restore it.
        dest.writeList(mObjects);
    }

    public static final Creator<HistorysFullData> CREATOR = new Creator<HistorysFullData>() {
        @Override
        public HistorysFullData createFromParcel(Parcel source) {
            return new HistorysFullData(source);
        }

        @Override
        public HistorysFullData[] newArray(int size) {
            return new HistorysFullData[size];
        }
    };

    public Meta getMeta() {
        return mMeta;
    }

    public List<HistoryFullData> getObjects() {
        // subList over the full range is a view backed by mObjects, not a copy, so changes through
        // it reach this object; a null list throws NullPointerException.
        return mObjects.subList(0, mObjects.size());
    }
}
