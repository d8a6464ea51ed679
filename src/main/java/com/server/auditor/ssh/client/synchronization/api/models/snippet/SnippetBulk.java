/*
 * Holds the fields every snippet sync item shares and parcels them in a fixed order: label,
 * expression, update time. The subclasses add an id and call this class's Parcel constructor and
 * writeToParcel first. As a result, these three strings always lead the parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.CryptField;

/**
 * Bulk sync item of a snippet: label and expression, both encrypted for the server, and the
 * update time.
 */
public class SnippetBulk implements Parcelable {

    /**
     * Only label and expression carry CryptField; mUpdatedAt has no such mark.
     */
    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    @CryptField
    @Expose
    @SerializedName("expression")
    public String mExpression;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public SnippetBulk(String label, String expression, String updatedAt) {
        mLabel = label;
        mExpression = expression;
        mUpdatedAt = updatedAt;
    }

    //region Empty constructor for POJO compatibility
    public SnippetBulk() {
    }
    //endregion

    //region Implementation of Parcelable interface
    public static final Creator<SnippetBulk> CREATOR = new Creator<SnippetBulk>() {
        public SnippetBulk createFromParcel(Parcel source) {
            return new SnippetBulk(source);
        }

        public SnippetBulk[] newArray(int size) {
            return new SnippetBulk[size];
        }
    };

    /**
     * Reads the strings in the order writeToParcel writes them; a null string comes back as null.
     */
    public SnippetBulk(Parcel src) {
        mLabel = src.readString();
        mExpression = src.readString();
        mUpdatedAt = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their own fields after these three, so this order is part of their
        // parcel format too.
        dest.writeString(mLabel);
        dest.writeString(mExpression);
        dest.writeString(mUpdatedAt);
    }
    //endregion
}
