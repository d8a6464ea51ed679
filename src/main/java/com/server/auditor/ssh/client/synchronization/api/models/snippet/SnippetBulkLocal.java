/*
 * Builds the snippet sync item that names a snippet by its local database id. BULK_CREATOR maps a
 * SnippetDBModel onto it, taking the title as the label, and Gson then writes the id under
 * "local_id" next to the inherited fields. The parcel holds the three SnippetBulk strings followed
 * by the id as a long.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

/**
 * Bulk snippet item sent with the local database id under "local_id".
 */
public class SnippetBulkLocal extends SnippetBulk implements Parcelable {

    /**
     * Private and without a getter, so it leaves the object only through Gson serialization and
     * the parcel.
     */
    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SnippetBulkLocal(String label, String expression, Long id, String updatedAt) {
        super(label, expression, updatedAt);
        mId = id;
    }

    /**
     * Returns the base type SnippetBulk, so this creator and SnippetBulkRemote.BULK_CREATOR share
     * one type and either can go where that type is expected.
     */
    public static final BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>() {
                @Override
                public SnippetBulk createItem(SnippetDBModel item) {
                    // Validate.notNull throws NullPointerException for a null model before any
                    // getter is called.
                    Validate.notNull(item);
                    // Takes getIdInDatabase, where the remote creator takes getIdOnServer; the
                    // other three values are copied the same way in both.
                    return new SnippetBulkLocal(
                            item.getTitle(),
                            item.getExpression(),
                            item.getIdInDatabase(),
                            item.getUpdatedAtTime()
                    );
                }
            };

    //region Implementation of Parcelable interface
    public static final Creator<SnippetBulkLocal> CREATOR = new Creator<SnippetBulkLocal>() {
        public SnippetBulkLocal createFromParcel(Parcel source) {
            return new SnippetBulkLocal(source);
        }

        public SnippetBulkLocal[] newArray(int size) {
            return new SnippetBulkLocal[size];
        }
    };

    /**
     * The id is read after all superclass fields, mirroring writeToParcel.
     */
    public SnippetBulkLocal(Parcel src) {
        // The superclass reads its three strings first, so the next value in the parcel is the id.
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
        // Written last, after the superclass strings, so the Parcel constructor finds it in that
        // position.
        dest.writeLong(mId);
    }
    //endregion
}
